/*
 * Plain holder of public boolean switches, each false until a caller sets it. In the shown code,
 * ConnectionMenuShownListener reads canCopy from the selection's flags to enable its copy item,
 * and canEdit from the tree node's flags to enable the three connection items.
 */
package t3.dataman.ui;

/**
 * Flags that decide which actions are available.
 */
public class AccessFlags
{
	public boolean flag1;
	public boolean canEdit;  // Edit
	public boolean flag3;
	public boolean flag4;
	public boolean flag5;
	public boolean flag6;
	public boolean flag7;
	public boolean flag8;
	public boolean flag9;
	public boolean flag10;
	public boolean flag11;
	public boolean flag12;
	public boolean flag13;
	public boolean flag14;
	public boolean canCopy;    // Copy
	public boolean flag16;
	public boolean flag17;
	public boolean flag18;
	public boolean flag19;
	public boolean flag20;
	public boolean flag21;
	public boolean flag22;
	public boolean flag23;
	public boolean flag24;
	public boolean flag25;
	public boolean open;
	public boolean flag27;
	public boolean flag28;
	public boolean flag29;
	public boolean flag30;
	public boolean flag31;
	public boolean flag32;
	public boolean flag33;
	public boolean flag34;
	public boolean flag35;
}
