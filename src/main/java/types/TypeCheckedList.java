/*
 * An ArrayList of TypeElement whose Object-taking lookups and removal first check the argument's
 * type. A null or a TypeElement goes through to the matching typed raw method, which calls
 * ArrayList directly. Any other object gets a miss result without a scan. size is routed through
 * rawSize in the same way.
 */
package types;

import java.util.ArrayList;

public final class TypeCheckedList extends ArrayList<TypeElement> implements ElementCollection {
    public TypeCheckedList(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public final boolean contains(Object element) {
        // Null passes the check, so a stored null can still be found; an argument such as a String
        // returns false immediately.
        if (element == null ? true : element instanceof TypeElement) {
            return this.containsElement((TypeElement) element);
        } else {
            return false;
        }
    }

    public boolean containsElement(TypeElement element) {
        return super.contains(element);
    }

    @Override
    public final int indexOf(Object element) {
        // Arguments of other types return -1, matching ArrayList's result for an absent element.
        if (element == null ? true : element instanceof TypeElement) {
            return this.rawIndexOf((TypeElement) element);
        } else {
            return -1;
        }
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (element == null ? true : element instanceof TypeElement) {
            return this.rawLastIndexOf((TypeElement) element);
        } else {
            return -1;
        }
    }

    public int rawSize() {
        return super.size();
    }

    public int rawIndexOf(TypeElement element) {
        return super.indexOf(element);
    }

    public int rawLastIndexOf(TypeElement element) {
        return super.lastIndexOf(element);
    }

    public boolean removeElement(TypeElement element) {
        return super.remove(element);
    }

    /**
     * Only remove(Object) is guarded; remove(int) by index is inherited unchanged.
     */
    @Override
    public final boolean remove(Object element) {
        if (element == null ? true : element instanceof TypeElement) {
            return this.removeElement((TypeElement) element);
        } else {
            return false;
        }
    }

    @Override
    public final int size() {
        return this.rawSize();
    }
}
