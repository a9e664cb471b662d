/*
 * Holds eleven public boolean flags, all false on construction, each with a fluent enable method
 * that sets it to true and returns this so calls chain. For example, new
 * BarOptions().enableFlagA().enableFlagC() leaves only flagA and flagC true. No method clears a
 * flag again, though callers may write the public fields directly.
 */
package t3.dataman.ui;

public class BarOptions {

    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;

    public BarOptions enableFlagA() {
        flagA = true;
        return this;
    }

    public BarOptions enableFlagB() {
        flagB = true;
        return this;
    }

    public BarOptions enableFlagC() {
        flagC = true;
        return this;
    }

    public BarOptions enableFlagD() {
        flagD = true;
        return this;
    }

    public BarOptions enableFlagE() {
        flagE = true;
        return this;
    }

    public BarOptions enableFlagF() {
        flagF = true;
        return this;
    }

    public BarOptions enableFlagG() {
        flagG = true;
        return this;
    }

    public BarOptions enableFlagH() {
        flagH = true;
        return this;
    }

    public BarOptions enableFlagI() {
        flagI = true;
        return this;
    }

    public BarOptions enableFlagJ() {
        flagJ = true;
        return this;
    }

    public BarOptions enableFlagK() {
        flagK = true;
        return this;
    }

}
