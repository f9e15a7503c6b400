// Stand-in for the host class net.minecraft.nbt.ListTag, not the real one.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

// All elements share one tag type (taken from the first element); adding another type throws, as in the game.
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag t) {
        // The sole element of a one-element list may be replaced by a tag of another type, and the
        // list then takes the new type; the game's list rejects any change of type while it holds
        // elements.
        check(t, list.size() == 1);
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        check(t, list.isEmpty());
        list.add(i, t);
    }

    private void check(Tag t, boolean onlyElement) {
        if (t.getId() == TAG_END) throw new UnsupportedOperationException("Trying to add tag of type 0 to list");
        if (!onlyElement && type != 0 && t.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        if (onlyElement) type = t.getId();
    }

    @Override
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = 0;
        return t;
    }

    public int getElementType() {
        return type;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag s ? s.value() : t.toString();
    }

    public double getDouble(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag t ? t.value() : 0;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
}
