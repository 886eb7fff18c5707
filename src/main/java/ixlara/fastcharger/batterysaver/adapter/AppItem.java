/*
 * Holds one app's display and selection data (icon, label, package name, size in kilobytes, type
 * text, pid, and running, checked and locked flags) as a plain bean that the list adapters in this
 * package read when binding rows. It does no validation, and every field keeps its Java default
 * until set.
 */
package ixlara.fastcharger.batterysaver.adapter;

import android.graphics.drawable.Drawable;

/**
 * Represents a installed application.
 * 
 * 
 */
public class AppItem {

	private Drawable icon;
	/**
	 * Left null when no label is set, in which case the adapters show the package name instead.
	 */
	CharSequence label;
	private String packageName;
	/**
	 * Size in kilobytes; CleanRamAdapter and AppUsageAdapter divide it by 1024 to get megabytes.
	 */
	private int sizeKb;
	public boolean running;
	boolean checked;
	private String typeName;
	boolean locked;
	/**
	 * The process id, which the caller reads back for the memory query.
	 */
	int pid;

	public Drawable getIcon() {
		return icon;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setLabel(CharSequence label) {
		this.label = label;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public CharSequence getLabel() {
		return this.label;
	}

	public void setSizeKb(int sizeKb) {
		this.sizeKb = sizeKb;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public int getPid() {
		return pid;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public int getSizeKb() {
		return sizeKb;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public String getTypeName() {
		return this.typeName;
	}

}
