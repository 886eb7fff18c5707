/*
 * Holds references to one child row's views: name and size texts, file, app and checkbox images,
 * containers and button.
 */
package ixlara.fastcharger.batterysaver.junk;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

class ChildViewHolder {
    TextView nameText, sizeText;
    ImageView fileImage, appImage, checkboxImage;
    FrameLayout checkboxContainer, imageLayout;
    RelativeLayout itemButton;
}
