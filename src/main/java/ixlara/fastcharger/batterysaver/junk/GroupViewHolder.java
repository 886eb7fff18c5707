/*
 * Holds references to one group row's views: expand icon, checkbox image and container, name and
 * size texts, and button.
 */
package ixlara.fastcharger.batterysaver.junk;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

class GroupViewHolder {
    ImageView expandIcon, checkboxImage;
    TextView nameText, sizeText;
    FrameLayout checkboxContainer;
    RelativeLayout groupButton;
}
