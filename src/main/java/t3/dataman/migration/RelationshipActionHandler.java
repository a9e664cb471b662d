/*
 * Carries out the editing actions of the migration mapping tree: relationships, fields, child
 * objects, array content, renames, removals and moves. Most actions run inside editor.execute,
 * open a dialog, and return without touching the model if the dialog is not confirmed with OK. A
 * confirmed action changes the ObjectNode, ArrayField, ColumnValue or RelationLink in place and
 * then calls editor.refresh. Relationship actions also resolve the chosen source through
 * editor.getUniqueStructure. They may fill new objects with auto fields, but only when
 * editor.getMetadataOrganizer() is not null.
 */
package t3.dataman.migration;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.utils.mapping.ArrayField;
import t3.sqlnosql.data.Column;
import t3.utils.mapping.ColumnValue;
import t3.utils.mapping.MappingNode;
import t3.utils.migration.NameUtils;
import t3.utils.mapping.ObjectNode;
import t3.utils.mapping.RelationLine;
import t3.utils.mapping.RelationLink;
import t3.utils.migration.Dataset;

class RelationshipActionHandler implements TreeEditListener {
    final MigrationEditor editor;
    
    RelationshipActionHandler(MigrationEditor editor) {
        this.editor = editor;
	}
    
     @Override
    public void addOneToOneRelationship(RelationLine line) {
        // The dialog's candidates are drawn from the columns of the line's current link.
        editor.execute(() -> {
            RelationLink link = line.getLink();
            List sourceColumns = editor.getSourceColumns(link);
            Shell shell = editor.getShell();
            OneToOneDialog dialog = new OneToOneDialog(shell, new RelationContext(
                    sourceColumns,
                    editor.getChildCandidates(sourceColumns),
                    editor.getArrayCandidates(sourceColumns),
                    editor.metadata,
                    () -> editor.getExistingNames()));
            dialog.setTitle("Add one-to-one relationship");
            if (dialog.open() != Window.OK) {
                return;
            }
            
            Dataset sourceDataset = editor.getUniqueStructure(dialog.getSourceName());
            
            // The line's existing link is reconfigured in place before placement is looked at, so
            // even DO_NOT_ADD keeps the new source, target and keys.
            link.configure(sourceDataset, dialog.getTarget().getName(), dialog.getKeys());
            
            // NESTED_OBJECT adds a new child object under the line's content, SAME_LEVEL adds
            // fields straight into that content, and DO_NOT_ADD changes only the link.
            if (dialog.getPlacement() == ChildPlacement.NESTED_OBJECT) {
                if (line.getContent() == null) {
                    line.setContent(new ObjectNode());
                }
                // Content that exists but is not an ObjectNode is left untouched for both
                // placements, and only the link change remains.
                if (line.getContent() instanceof ObjectNode) {
                    ObjectNode content = (ObjectNode)line.getContent();
                    // The child name is made unique against the content's existing child names, so
                    // a nested child never overwrites a sibling.
                    String uniqueName = NameUtils.toUniqueName(dialog.getName(), content.getChildNames());
                    ObjectNode child = new ObjectNode();
                    content.addChild(uniqueName, child);
                    // Without a metadata organizer the new child stays an empty object.
                    if (editor.getMetadataOrganizer() != null) {
                        editor.getAutoFieldBuilder().addFields(child, sourceDataset);
                    }
                }
            } else if (dialog.getPlacement() == ChildPlacement.SAME_LEVEL) {
                if (line.getContent() == null) {
                    line.setContent(new ObjectNode());
                }
                if (line.getContent() instanceof ObjectNode) {
                    ObjectNode content = (ObjectNode) line.getContent();
                    if (editor.getMetadataOrganizer() != null) {
                        editor.getAutoFieldBuilder().addFields(content, sourceDataset);
                    }
                }
            } else if (dialog.getPlacement() == ChildPlacement.DO_NOT_ADD) {
                
            }
            
            // Refresh runs for every placement because the link itself was changed.
            editor.refresh();
        });
    }
    
    @Override
    public void addField(ObjectNode node) {
        editor.execute(() -> {
            // The columns offered depend on the node, and an empty list ends the action with a
            // message before any dialog opens.
            List<Column> columns = editor.getFieldColumns(node);
            if (columns.isEmpty()) {
                editor.showNoFieldsMessage();
                return;
            }
            FieldSelectionModel model = new FieldSelectionModel(columns, column -> editor.getFullDefinition(column));
            model.setNameEditable(true);
            // A copy of the node's current child names is passed as the forbidden set, so a new
            // field cannot take an existing key.
            model.setForbiddenNames(new HashSet<>(node.getChildNames()));
            FieldSelectionDialog dialog = new FieldSelectionDialog(editor.getShell(), model);
            dialog.setTitle("Add Field");
            if (dialog.open() != Window.OK) {
                return;
            }
            node.addChild(dialog.getFieldName(), new ColumnValue(dialog.getSelectedColumn(), dialog.getSelectedOptions()));
            editor.refresh();
        });
    }
    
    @Override
    public void addChildObject(ObjectNode node) {
        // Runs outside editor.execute and builds ExistingNames from a copy of the node's child
        // names.
        ChildNameDialog dialog = new ChildNameDialog(editor.getShell(), new ExistingNames(new HashSet<>(node.getChildNames()), ""));
        if (dialog.open() != Window.OK) {
            return;
        }
        node.addChild(dialog.getChildName(), new ObjectNode());
        editor.refresh();
    }
    
    @Override
    public void addOneToManyRelationship(ObjectNode node) {
        editor.execute(() -> {
            Shell shell = editor.getShell();
            // Candidates come from the node's own source columns rather than from a link.
            List sourceColumns = editor.getNodeSourceColumns(node);
            
            OneToManyDialog dialog = new OneToManyDialog(shell,
                    new RelationContext(sourceColumns,
                            editor.getChildCandidates(editor.getNodeSourceColumns(node)),
                            editor.getArrayCandidates(editor.getNodeSourceColumns(node)),
                            editor.metadata,
                            () -> editor.getExistingNames()),
                    new ExistingNames(new HashSet<>(node.getChildNames()), ""));
            dialog.setTitle("Add one-to-many relationship");
            if (dialog.open() != Window.OK) {
                return;
            }

            Dataset target = dialog.getTarget();
            Dataset sourceTable = editor.getUniqueStructure(dialog.getSourceName());
            List keys = dialog.getKeys();
            
            // The new array wraps a fresh RelationLink built from the resolved source dataset, the
            // target's name and the chosen keys.
            ArrayField content = new ArrayField(new RelationLink(sourceTable, target.getName(), keys));
            
            // The dataset is registered under its name before the content kind is handled. If
            // FINAL_VALUE then finds no columns or its dialog is cancelled, it stays registered
            // while the node gets no new child.
            editor.objectsByName.put(sourceTable.getName(), sourceTable);
            
            ArrayContentKind kind = dialog.getContentKind();
            MappingNode arrayContent = null;
            // FINAL_VALUE asks in a second dialog for the column the array holds. EMPTY_OBJECT
            // uses a bare object, and OBJECT_WITH_AUTO_FIELDS fills an object from the source
            // dataset's metadata.
            if (kind == ArrayContentKind.FINAL_VALUE) {
                List<Column> arrayColumns = editor.getTableColumns(sourceTable);
                if (arrayColumns.isEmpty()) {
                    editor.showNoFieldsMessage();
                    return;
                }
                FieldSelectionModel model = new FieldSelectionModel(arrayColumns, column -> editor.getFullDefinition(column));
                FieldSelectionDialog arrayContentDialog = new FieldSelectionDialog(editor.getShell(), model);
                arrayContentDialog.setTitle("Set array content");
                if (arrayContentDialog.open() != Window.OK) {
                    return;
                }
                arrayContent = new ColumnValue(arrayContentDialog.getSelectedColumn(), arrayContentDialog.getSelectedOptions());
            } else if (kind == ArrayContentKind.EMPTY_OBJECT) {
                arrayContent = new ObjectNode();
            } else if (kind == ArrayContentKind.OBJECT_WITH_AUTO_FIELDS) {
                arrayContent = new ObjectNode();
                if (editor.getMetadataOrganizer() != null) {
                    editor.getAutoFieldBuilder().addFields((ObjectNode) arrayContent, sourceTable);
                }
            }
            // Any other kind leaves arrayContent null, so the array keeps whatever content its
            // constructor gave it.
            if (arrayContent != null) {
                content.setContent(arrayContent);
            }
            
            // The array is added under the name entered in the dialog.
            node.addChild(dialog.getChildName(), content);
            
            editor.refresh();
        });
    }
    
    @Override
    public void setObjectContent(ArrayField arrayField) {
        // Any existing content is replaced by an empty object with no dialog, and this runs
        // outside editor.execute.
        arrayField.setContent(new ObjectNode());
        editor.refresh();
    }
    
    @Override
    public void setValueContent(ArrayField arrayField) {
        editor.execute(() -> {
            // Value columns come from the array's own link, so the choice is limited to the
            // related table.
            List<Column> columns = editor.getLinkColumns(arrayField.getLink());
            if (columns.isEmpty()) {
                editor.showNoFieldsMessage();
                return;
            }
            FieldSelectionModel model = new FieldSelectionModel(columns, column -> editor.getFullDefinition(column));
            FieldSelectionDialog dialog = new FieldSelectionDialog(editor.getShell(), model);
            dialog.setTitle("Set array content");
            if (dialog.open() != Window.OK) {
                return;
            }
            arrayField.setContent(new ColumnValue(dialog.getSelectedColumn(), dialog.getSelectedOptions()));
            editor.refresh();
        });
    }
    
    @Override
    public void setArrayContent(ArrayField arrayField) {
        editor.execute(() -> {
            // Follows the same steps as addOneToManyRelationship, but with two differences. The
            // candidates come from the array's link, and the result becomes this array's content
            // instead of a named child, so no ExistingNames is passed.
            List sourceColumns = editor.getSourceColumns(arrayField.getLink());
            Shell shell = editor.getShell();
            OneToManyDialog dialog = new OneToManyDialog(shell,
                    new RelationContext(sourceColumns,
                            editor.getChildCandidates(sourceColumns),
                            editor.getArrayCandidates(sourceColumns),
                            editor.metadata,
                            () -> editor.getExistingNames())
                    );
            dialog.setTitle("Add one-to-many relationship");
            if (dialog.open() != Window.OK) {
                return;
            }

            Dataset target = dialog.getTarget();
            Dataset sourceTable = editor.getUniqueStructure(dialog.getSourceName());
            List keys = dialog.getKeys();
            
            ArrayField content = new ArrayField(new RelationLink(sourceTable, target.getName(), keys));
            
            // As in addOneToManyRelationship, registration happens before the FINAL_VALUE dialog,
            // so it survives a cancel there.
            editor.objectsByName.put(sourceTable.getName(), sourceTable);
            
            ArrayContentKind kind = dialog.getContentKind();
            MappingNode arrayContent = null;
            if (kind == ArrayContentKind.FINAL_VALUE) {
                List<Column> arrayColumns = editor.getTableColumns(sourceTable);
                if (arrayColumns.isEmpty()) {
                    editor.showNoFieldsMessage();
                    return;
                }
                FieldSelectionModel model = new FieldSelectionModel(arrayColumns, column -> editor.getFullDefinition(column));
                FieldSelectionDialog arrayContentDialog = new FieldSelectionDialog(editor.getShell(), model);
                arrayContentDialog.setTitle("Set array content");
                if (arrayContentDialog.open() != Window.OK) {
                    return;
                }
                arrayContent = new ColumnValue(arrayContentDialog.getSelectedColumn(), arrayContentDialog.getSelectedOptions());
            } else if (kind == ArrayContentKind.EMPTY_OBJECT) {
                arrayContent = new ObjectNode();
            } else if (kind == ArrayContentKind.OBJECT_WITH_AUTO_FIELDS) {
                arrayContent = new ObjectNode();
                if (editor.getMetadataOrganizer() != null) {
                    editor.getAutoFieldBuilder().addFields((ObjectNode) arrayContent, sourceTable);
                }
            }
            if (arrayContent != null) {
                content.setContent(arrayContent);
            }
            // The nested array replaces arrayField's content only once its own content is chosen.
            arrayField.setContent(content);
            
            editor.refresh();
        });
    }
    
    @Override
    public void clearContent(ArrayField arrayField) {
        // Takes effect at once, with no dialog or editor.execute.
        arrayField.clearContent();
        editor.refresh();
    }
    
    @Override
    public void configureValue(ColumnValue source) {
        editor.execute(() -> {
            List<Column> columns = editor.getValueColumns(source);
            if (columns.isEmpty()) {
                editor.showNoFieldsMessage();
                return;
            }
            FieldSelectionModel model = new FieldSelectionModel(columns, column -> editor.getFullDefinition(column));
            // The dialog opens with the value's current column type and options preselected.
            model.setColumnType(source.getColumnType());
            model.setColumnOptions(source.getColumnOptions());
            FieldSelectionDialog dialog = new FieldSelectionDialog(editor.getShell(), model);
            dialog.setTitle("Configure value from SQL column");
            if (dialog.open() != Window.OK) {
                return;
            }
            // The existing ColumnValue is updated in place, unlike configureField, which puts a
            // new ColumnValue under the key.
            source.setColumn(dialog.getSelectedColumn());
            source.setOptions(dialog.getSelectedOptions());
            editor.refresh();
        });
    }
    
    @Override
    public void renameChild(ObjectNode node, String old, String name) {
        editor.execute(() -> {
            // An unchanged name returns first; otherwise the hasChild check below would find the
            // old key and report it as a duplicate.
            if (name.equals(old)) {
                return;
            }
            // Names that would need sanitizing are rejected with a message rather than silently
            // changed.
            if (NameUtils.needsSanitizing(name)) {
                editor.showInvalidName(name);
                return;
            }
            if (node.hasChild(name)) {
                editor.showDuplicateName(name);
                return;
            }
            // replaceChild receives the old value, so only the key changes.
            node.replaceChild(old, name, node.getChildValue(old));
            editor.refresh();
        });
    }
    
    @Override
    public void configureField(ObjectNode node, String name) {
        editor.execute(() -> {
            // The field is found by its key among the node's fields. If no field matches, get()
            // throws NoSuchElementException, and a value that is not a ColumnValue fails the cast.
            ColumnValue source = (ColumnValue) node.getFields().stream()
                    .filter(pair -> pair.getKey().equals(name))
                    .map(pair -> pair.getValue()).findFirst().get();
            String old = name;
            Set<String> forbiddenNames = new HashSet<>(node.getChildNames());
            // The field's own name is taken out of the forbidden set, so keeping it in the dialog
            // is not treated as a clash.
            forbiddenNames.remove(old);
            
            List<Column> columns = editor.getFieldColumns(node);
            if (columns.isEmpty()) {
                editor.showNoFieldsMessage();
                return;
            }
            FieldSelectionModel model = new FieldSelectionModel(columns, column -> editor.getFullDefinition(column));
            model.setNameEditable(true);
            model.setForbiddenNames(forbiddenNames);
            model.setColumnType(source.getColumnType());
            model.setColumnOptions(source.getColumnOptions());
            model.setSelectedName(old);
            FieldSelectionDialog dialog = new FieldSelectionDialog(editor.getShell(), model);
            dialog.setTitle("Configure field from SQL column");
            if (dialog.open() != Window.OK) {
                return;
            }
            // The old key is replaced by the possibly new name, with a new ColumnValue built from
            // the dialog's column and options.
            node.replaceChild(old, dialog.getFieldName(), new ColumnValue(dialog.getSelectedColumn(), dialog.getSelectedOptions()));
            
            editor.refresh();
        });
    }
    
    @Override
    public void removeChildren(List<Pair<ObjectNode, String>> toRemove) {
        // Pairs are handled in list order, each removing the named child from its own node.
        Iterator<Pair<ObjectNode, String>> iterator = toRemove.iterator();
        while (iterator.hasNext()) {
            Pair<ObjectNode, String> pair = iterator.next();
            pair.getFirst().removeChild(pair.getSecond());
        }
        // An empty list changes nothing, so the refresh is skipped.
        if (!toRemove.isEmpty()) {
            editor.refresh();
        }
    }
    
    @Override
    public void moveUp(ObjectNode node, String name) {
        // Reordering is delegated to editor.fieldMover, and the tree is refreshed after every
        // call.
        editor.fieldMover.moveUp(node, name);
        editor.refresh();
    }
    
    @Override
    public void moveDown(ObjectNode node, String name) {
        editor.fieldMover.moveDown(node, name);
        editor.refresh();
    }
    
    @Override
    public void moveChild(ObjectNode source, String key, ObjectNode target) {
        // The duplicate check applies only between different nodes; within one node the key is the
        // entry being moved, so a match there is expected.
        if (target != source && target.hasChild(key)) {
            editor.showDuplicateName(key);
            return;
        }
        // The value is read before removal, and removal comes before adding, so a move within the
        // same node never holds the key twice.
        MappingNode mapValue = source.getChildValue(key);
        source.removeChild(key);
        target.addChild(key, mapValue);
        editor.refresh();
    }
    
    @Override
    public void moveChildBefore(ObjectNode source, String key, ObjectNode target, String newKey) {
        // Same rule as moveChild: a key clash matters only when the target is another node.
        if (target != source && target.hasChild(key)) {
            editor.showDuplicateName(key);
            return;
        }
        MappingNode mapValue = source.getChildValue(key);
        source.removeChild(key);
        // The entry keeps its key and is placed relative to newKey in the target.
        target.insertBefore(key, mapValue, newKey);
        editor.refresh();
    }
    
    @Override
    public void moveChildAfter(ObjectNode source, String key, ObjectNode target, String newKey) {
        if (target != source && target.hasChild(key)) {
            editor.showDuplicateName(key);
            return;
        }
        MappingNode mapValue = source.getChildValue(key);
        source.removeChild(key);
        // Mirrors moveChildBefore, placing the entry on the other side of newKey.
        target.insertAfter(key, mapValue, newKey);
        editor.refresh();
    }
}
