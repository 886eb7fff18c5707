/*
 * Holds one record of named settings as a plain serializable bean: an int id and an int active
 * value, plus a name, an editable marker, a radio-selection marker and string values for airplane
 * mode, Bluetooth, brightness, haptic feedback, mobile data, sound, sync, screen timeout and
 * Wi-Fi. The class keeps no rules of its own. Setters store whatever they are given, including
 * null, and getters return it unchanged.
 */
package ixlara.fastcharger.batterysaver.util;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java serialization, and every field is a
 * String or an int, so nothing extra is needed for that.
 */
public class AppInfo implements Serializable {
    private String airplane;
    private String bluetooth;
    private String brightness;
    private String editable;
    private String hapticFeedback;
    /**
     * Defaults to 0 until setId is called, as active does until setActive.
     */
    private int id;
    private String mobileData;
    private String name;
    /**
     * Public, so other code can read or write it directly as well as through its getter and
     * setter.
     */
    public String radioChecked;
    private String sound;
    private String sync;
    private String timeout;
    private String wifi;
    private int active;

    public String getAirplane() {
        return airplane;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setAirplane(String airplane) {
        this.airplane = airplane;
    }

    public String getBluetooth() {
        return bluetooth;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getBrightness() {
        return this.brightness;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public String getEditable() {
        return this.editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getHapticFeedback() {
        return this.hapticFeedback;
    }

    public void setHapticFeedback(String hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }

    public int getId() {
        return this.id;
    }

    public void setMobileData(String mobileData) {
        this.mobileData = mobileData;
    }

    public String getMobileData() {
        return this.mobileData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setRadioChecked(String radioChecked) {
        this.radioChecked = radioChecked;
    }

    public String getRadioChecked() {
        return this.radioChecked;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getSound() {
        return this.sound;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }

    public String getSync() {
        return this.sync;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getWifi() {
        return this.wifi;
    }

    public int getActive() {
        return active;
    }
}
