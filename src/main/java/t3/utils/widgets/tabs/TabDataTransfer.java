/*
 * Carries a dragged tab's folder index and tab index across SWT drag and drop by storing a
 * FolderTabPosition with Java serialization in a byte array. The type name is a fixed prefix plus
 * the name given to the constructor, and it is registered with SWT so both ends agree on one id.
 * javaToNative writes the object and lets ByteArrayTransfer convert the bytes; nativeToJava reads
 * them back, allowing only FolderTabPosition classes. Failures print a stack trace and yield no
 * data or null.
 */
package t3.utils.widgets.tabs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.pmw.tinylog.Logger;

/**
 * Transfers the folder and tab position of a dragged tab over the SWT DND
 * infrastructure.
 */
class TabDataTransfer 
        extends ByteArrayTransfer {

    private static final String MIME_PREFIX = "text/MC_tab_data/"; 
    private final String typeName;
    private final int typeId;

    public TabDataTransfer(final String name) {
        typeName = MIME_PREFIX + name;
        // registerType maps the name to a platform id; for the name "tabs" the type becomes
        // "text/MC_tab_data/tabs", and getTypeNames and getTypeIds return these values at matching
        // positions.
        typeId = registerType(typeName); 
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#javaToNative(java.lang.Object, 
     * org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public void javaToNative(final Object object, final TransferData transferData) {
        Logger.debug("javaToNative: " + object);
        // Anything other than a FolderTabPosition produces no transfer data.
        if (object == null || !(object instanceof FolderTabPosition)) return;
        // An unsupported format leaves transferData untouched.
        if (!isSupportedType(transferData)) return;

        FolderTabPosition position = (FolderTabPosition) object;
        
        try {
            // write data to a byte array and let super convert it
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream writeOut = new ObjectOutputStream(out);
            writeOut.writeObject(position);
            byte[] buffer = out.toByteArray();
            writeOut.close();

            super.javaToNative(buffer, transferData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public Object nativeToJava(final TransferData transferData) {
        if (isSupportedType(transferData)) {
            byte[] buffer = (byte[])super.nativeToJava(transferData);
            // No native bytes means nothing was dropped in this format.
            if (buffer == null) return null;

            try {                
                ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                ObjectInputStream readIn = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(final ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        // Every class descriptor in the stream is checked, and any class other
                        // than FolderTabPosition makes readObject throw InvalidClassException,
                        // which the IOException catch turns into a null result.
                        if (!FolderTabPosition.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(),
                                    "Unexpected class in tab data");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(final String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        // Dynamic proxy classes are refused the same way.
                        throw new InvalidClassException("Unexpected proxy class in tab data");
                    }
                };
                Object object = readIn.readObject();
                readIn.close();
                return (FolderTabPosition) object;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        // Reached for unsupported formats and after any caught failure.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#getTypeNames()
     */
    @Override
    protected String[] getTypeNames() {
        return new String[] { typeName };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#getTypeIds()
     */
    @Override
    protected int[] getTypeIds() {
        return new int[] { typeId };
    }

}
