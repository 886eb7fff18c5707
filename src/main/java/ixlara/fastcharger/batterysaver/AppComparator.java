/*
 * Orders AppItem objects by getSizeKb, largest first, with equal sizes giving 0. As a raw
 * Comparator it casts both arguments, so any other type throws ClassCastException.
 */
package ixlara.fastcharger.batterysaver;

import java.util.Comparator;

import ixlara.fastcharger.batterysaver.adapter.AppItem;

public class AppComparator
  implements Comparator
{
  public int compareBySize(AppItem lhs, AppItem rhs)
  {
    int result = 0;
    if(lhs.getSizeKb() == rhs.getSizeKb())
      return result;
    else if(lhs.getSizeKb() <  rhs.getSizeKb())
      result = 1;
    else
      result = -1;

    return result;
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    return compareBySize((AppItem) lhs, (AppItem) rhs);
  }

}
