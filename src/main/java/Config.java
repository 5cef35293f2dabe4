/**
 * Holds public settings and counters that are read and written directly, with no checks of their
 * own.
 */
class Config {
  
  public int jumpHeight;
  public int gravity;
  public int height;
  public int startX;
  public int endTime;
  public int keyCode;
  public int charCode;
  public int newCount;
  public int intCount;
  
  public int byteIndex;
  public boolean noneFlag;
  public boolean isLong;
  public boolean isLocked;
  public boolean isTrying;
  
  public int caseIndex;
  public int voidLevel;
  public int ifCount;
  public int forTable[];
  public int flags;
  public int gotoTarget;
  public boolean isActive;
  public int elseLevel;
  public int counter;
  public int doCount;
  public int bonus;
  public int delay;
}
