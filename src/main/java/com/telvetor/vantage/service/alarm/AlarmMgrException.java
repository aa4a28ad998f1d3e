package com.telvetor.vantage.service.alarm;

import com.telvetor.vantage.commons.ErrorInfo;

import java.util.Vector;

/**
 * Thrown by AlarmMgr. It keeps the ErrorInfo entries added to it for the caller.
 */
public class AlarmMgrException
    extends Exception {
  private Vector errors = new Vector();

  public AlarmMgrException() {
  }

  public AlarmMgrException(String message) {
    super(message);
  }

  public void addError(ErrorInfo error) {
    errors.add(error);
  }

  /**
   * @return the ErrorInfo entries, in the order they were added
   */
  public Vector getErrors() {
    return errors;
  }
}
