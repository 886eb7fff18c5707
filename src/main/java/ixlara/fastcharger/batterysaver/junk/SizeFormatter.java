/*
 * Turns byte counts into short display strings using binary units of 1024, with precision set by
 * magnitude: under 10 keeps up to two decimals, under 100 keeps one, and above that keeps none.
 * formatSize adds a KB, MB or GB suffix; formatSizeValue returns the bare number with a dot as the
 * decimal separator.
 */
package ixlara.fastcharger.batterysaver.junk;

import java.text.DecimalFormat;

public class SizeFormatter {

    public static String formatSize(double size){
        String out;
        DecimalFormat format;
        if(size < 1048576){
            if(size/1024 < 10){
                // The leading 0 keeps sub-kilobyte sizes readable: 512 bytes gives "0.5 KB".
                format = new DecimalFormat("0.##");
            }else if(size/1024 < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(size/1024).concat(" KB");
        }else if(size < 1073741824){
            if(size/1048576 < 10){
                format = new DecimalFormat("#.##");
            }else if(size/1048576 < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            // Example: 5,000,000 bytes is 4.768 MB, formatted as "4.77 MB".
            out = format.format(size/1048576).concat(" MB");
        }else{
            if(size/1073741824 < 10){
                format = new DecimalFormat("#.##");
            }else if(size/1073741824 < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(size/1073741824).concat(" GB");
        }
        return out;
    }

    public static String formatSizeValue(double size){
        String out;
        DecimalFormat format;
        if(size < 1024){
            if(size < 10){
                format = new DecimalFormat("#.##");
            }else if(size < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(size);

        }else if(size < 1048576){
            if(size/1024 < 10){
                format = new DecimalFormat("#.##");
            }else if(size/1024 < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(size/1024);
        }else{
            if(size/1048576 < 10){
                format = new DecimalFormat("#.##");
            }else if(size/1048576< 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(size/1048576);
        }
        // DecimalFormat uses the default locale's decimal separator, so a comma locale's "1,5"
        // becomes "1.5".
        return out.replace(',','.');
    }

}
