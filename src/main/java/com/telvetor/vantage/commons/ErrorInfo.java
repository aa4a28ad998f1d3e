package com.telvetor.vantage.commons;

import java.io.Serializable;

/**
 * One error of a failed call: its code and the field it concerns ("" for none).
 */
public class ErrorInfo
    implements Serializable {
  private int code;
  private String field;

  public ErrorInfo(int code, String field) {
    this.code = code;
    this.field = field;
  }

  public int getCode() {
    return code;
  }

  public String getField() {
    return field;
  }
}
