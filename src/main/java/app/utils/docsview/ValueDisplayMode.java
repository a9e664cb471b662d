/*
 * Lists three value display modes, each with a label and a size limit; only COMPACT has a nonzero
 * limit. The is methods compare valueOf(name()), which is this constant, against each mode.
 */
package app.utils.docsview;

public enum ValueDisplayMode {
  OFF("Off", 0),
  COMPACT("Compact", 500),
  FULL_VALUES("Full Values", 0);


  private final String description;
  private final int sizeLimit;


  ValueDisplayMode(String description, int sizeLimit) {
    this.description = description;
    this.sizeLimit = sizeLimit;
  }


  public String getDescription() {
    return description;
  }


  public int getSizeLimit() {
    return sizeLimit;
  }


  public boolean isOff() {
    return ValueDisplayMode.valueOf(name()) == OFF;
  }


  public boolean isCompact() {
    return ValueDisplayMode.valueOf(name()) == COMPACT;
  }


  public boolean isFullValues() {
    return ValueDisplayMode.valueOf(name()) == FULL_VALUES;
  }
}
