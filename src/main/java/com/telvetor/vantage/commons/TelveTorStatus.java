package com.telvetor.vantage.commons;

import java.io.Serializable;

/**
 * A device's status word. Bit 0 is set while the device has a live alarm.
 */
public class TelveTorStatus
    implements Serializable {
  public static final int ALARM = 1;
  private int status;

  public TelveTorStatus(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public boolean isAlarm() {
    return (status & ALARM) != 0;
  }

  /**
   * @return the status with the alarm bit set
   */
  public TelveTorStatus setAlarm() {
    return new TelveTorStatus(status | ALARM);
  }

  /**
   * @return the status with the alarm bit cleared
   */
  public TelveTorStatus unSetAlarm() {
    return new TelveTorStatus(status & ~ALARM);
  }
}
