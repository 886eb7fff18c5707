/*
 * Holds one schedule: an enabled flag, start and end hour and minute, the saving mode to apply and
 * a recovery mode id, all parsed from strings as they come in.
 */
package ixlara.fastcharger.batterysaver.adapter;

public class ScheduleItem {
	private boolean enabled;
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private int modeId;
	private int recoveryModeId;
	
	/**
	 * Only the exact, case-sensitive string "true" enables the schedule; any other value disables
	 * it, and a null enabled throws NullPointerException. Each number goes through
	 * Integer.parseInt, so a non-numeric string throws NumberFormatException, and no range check
	 * is made on hours or minutes.
	 */
	public ScheduleItem(String enabled, String startHour, String startMinute, String endHour,
			String endMinute, String modeId, String recoveryModeId) {
		if (enabled.equals("true")) {
			this.enabled = true;
		} else {
			this.enabled = false;
		}
		this.startHour = Integer.parseInt(startHour);
		this.startMinute = Integer.parseInt(startMinute);
		this.endHour = Integer.parseInt(endHour);
		this.endMinute = Integer.parseInt(endMinute);
		this.modeId = Integer.parseInt(modeId);
		this.recoveryModeId = Integer.parseInt(recoveryModeId);
	}

	/**
	 * The string setters parse the same way as the constructor; setEnabled alone takes a boolean.
	 */
	public void setStartHour(String startHour) {
		this.startHour = Integer.parseInt(startHour);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int getStartHour() {
		return this.startHour;
	}

	public void setStartMinute(String startMinute) {
		this.startMinute = Integer.parseInt(startMinute);
	}

	public int getStartMinute() {
		return this.startMinute;
	}

	public void setEndHour(String endHour) {
		this.endHour = Integer.parseInt(endHour);
	}

	public int getEndHour() {
		return this.endHour;
	}

	public void setEndMinute(String endMinute) {
		this.endMinute = Integer.parseInt(endMinute);
	}

	public int getEndMinute() {
		return this.endMinute;
	}

	public void setModeId(String modeId) {
		this.modeId = Integer.parseInt(modeId);
	}

	public int getModeId() {
		return this.modeId;
	}

	public void setRecoveryModeId(String recoveryModeId) {
		this.recoveryModeId = Integer.parseInt(recoveryModeId);
	}

	public int getRecoveryModeId() {
		return this.recoveryModeId;
	}
}
