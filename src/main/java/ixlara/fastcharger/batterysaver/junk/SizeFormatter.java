package ixlara.fastcharger.batterysaver.junk;

import java.text.DecimalFormat;

public class SizeFormatter {

    /**
     * Formats a byte count with KB, MB or GB, using fewer decimals as the scaled number grows. For
     * example, 5,000,000 bytes gives 4.77 MB.
     */
    public static String formatSize(double d){
        String out;
        DecimalFormat format;
        // Everything below 1 MiB is shown in KB, so 500 bytes gives 0.49 KB.
        if(d < 1048576){
            if(d/1024 < 10){
                format = new DecimalFormat("0.##");
            }else if(d/1024 < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(d/1024).concat(" KB");
        }else if(d < 1073741824){
            if(d/1048576 < 10){
                format = new DecimalFormat("#.##");
            }else if(d/1048576 < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(d/1048576).concat(" MB");
        }else{
            if(d/1073741824 < 10){
                format = new DecimalFormat("#.##");
            }else if(d/1073741824 < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(d/1073741824).concat(" GB");
        }
        return out;
    }

    /**
     * Same scaling, but it returns only the number and tops out at the MB divisor. Values below
     * 1024 are left unscaled. For example, 150,000 gives 146.
     */
    public static String formatSizeValue(double d){
        String out;
        DecimalFormat format;
        if(d < 1024){
            if(d < 10){
                format = new DecimalFormat("#.##");
            }else if(d < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(d);

        }else if(d < 1048576){
            if(d/1024 < 10){
                format = new DecimalFormat("#.##");
            }else if(d/1024 < 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(d/1024);
        }else{
            if(d/1048576 < 10){
                format = new DecimalFormat("#.##");
            }else if(d/1048576< 100){
                format = new DecimalFormat("#.#");
            }else{
                format = new DecimalFormat("#");
            }
            out = format.format(d/1048576);
        }
        // Commas become dots, so the decimal separator is always a dot. The patterns have no
        // grouping, so a comma can only be a decimal separator.
        return out.replace(',','.');
    }

}
