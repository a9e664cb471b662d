/*
 * Declares the edits a mapping-tree editor can request, each applied by the implementor to the
 * tree. Many of them address a child by its parent ObjectNode together with a String key.
 */
package t3.dataman.migration;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.mapping.ArrayField;
import t3.utils.mapping.ColumnValue;
import t3.utils.mapping.ObjectNode;
import t3.utils.mapping.RelationLine;

/**
 * The edits of a unit's mapping tree that its editor offers.
 */
interface TreeEditListener {
    void addOneToOneRelationship(RelationLine line);

    void addField(ObjectNode node);

    void addChildObject(ObjectNode node);

    void addOneToManyRelationship(ObjectNode node);

    void setObjectContent(ArrayField arrayField);

    void setValueContent(ArrayField arrayField);

    void setArrayContent(ArrayField arrayField);

    void clearContent(ArrayField arrayField);

    void configureValue(ColumnValue source);

    void renameChild(ObjectNode node, String old, String name);

    void configureField(ObjectNode node, String name);

    /**
     * Each pair holds a parent node and a key, so children under several parents can be removed in
     * one call.
     */
    void removeChildren(List<Pair<ObjectNode, String>> toRemove);

    void moveUp(ObjectNode node, String name);

    void moveDown(ObjectNode node, String name);

    /**
     * The child is located by source and key, and target is the node it goes to.
     */
    void moveChild(ObjectNode source, String key, ObjectNode target);

    void moveChildBefore(ObjectNode source, String key, ObjectNode target, String newKey);

    void moveChildAfter(ObjectNode source, String key, ObjectNode target, String newKey);
}
