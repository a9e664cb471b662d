package t3.utils.docsview.edit;

import t3.utils.bson.DbObjectConverter;

/**
 * The converter with which the result views of a host show and edit documents as text.
 */
public class ViewEditor extends DbObjectConverter {
}
