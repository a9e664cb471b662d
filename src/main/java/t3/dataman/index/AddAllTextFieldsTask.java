package t3.dataman.index;

import t3.utils.document.DocumentField;
import t3.utils.document.Document2;
import t3.utils.document.FieldType;

// Adds the $** (all text fields) entry to the document and hands the document to the editor
class AddAllTextFieldsTask implements Runnable {

    final IndexEditor owner;

    final Document2 document;

    AddAllTextFieldsTask(IndexEditor owner, Document2 document) {

        this.owner = owner;

        this.document = document;
    }

    @Override
    public void run() {

        // The entry is added before the document is handed over, so the editor's document always
        // contains it.
        document.addField(new DocumentField("$** (all text fields)", FieldType.ALL_TEXT_FIELDS));

        owner.indexDocument = document;
    }
}
