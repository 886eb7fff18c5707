package ixlara.fastcharger.batterysaver;

import java.util.Comparator;

import ixlara.fastcharger.batterysaver.adapter.AppItem;

public class AppComparator
  implements Comparator
{
  /**
   * Orders by getSizeKb descending: larger first, equal gives 0. Comparing instead of subtracting
   * avoids overflow.
   */
  public int compareByEnergy(AppItem appTask, AppItem lhsappTask)
  {
    int batMad = 0;
    if(appTask.getSizeKb() == lhsappTask.getSizeKb())
      return batMad;
    else if(appTask.getSizeKb() <  lhsappTask.getSizeKb())
      batMad = 1;
    else
      batMad = -1;

    return batMad;
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    // Arguments that are not AppItem throw ClassCastException.
    return compareByEnergy((AppItem) lhs, (AppItem) rhs);
  }

}
