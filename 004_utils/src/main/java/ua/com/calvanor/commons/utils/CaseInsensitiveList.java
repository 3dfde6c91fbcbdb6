/*
 * An ArrayList of character sequences whose lookup, removal and equality compare elements by their
 * toString text, ignoring case, so "Abc" and "aBC" count as the same element. indexOf, lastIndexOf
 * and remove(Object) scan the elements in order and hand null or non-CharSequence arguments to the
 * inherited ArrayList behaviour; null elements never match a text argument. equals and hashCode
 * use the same case-folded comparison against any List.
 */
package ua.com.calvanor.commons.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * ArrayList which ignores case for {@link CharSequence} objects
 *
 * @see ArrayList
 */
public class CaseInsensitiveList<E extends CharSequence> extends ArrayList<E> {

    private static final long serialVersionUID = 8213298633069296605L;

    public CaseInsensitiveList() {
        super();
    }

    public CaseInsensitiveList(int initialCapacity) {
        super(initialCapacity);
    }

    public CaseInsensitiveList(Collection<? extends E> c) {
        super(c);
    }

    public CaseInsensitiveList(E element) {
        this.add(element);
    }

    public CaseInsensitiveList(E... elements) {
        addAll(elements);
    }

    @Override
    public int indexOf(Object obj) {
        // Null and non-CharSequence arguments fall back to the inherited search; for example,
        // indexOf("ABC") on ["x", "abc"] returns 1.
        if ((obj != null) && (obj instanceof CharSequence)) {
            String objval = obj.toString();
            for (int i = 0; i < this.size(); i++) {
                E val = this.get(i);
                if ((val != null) && objval.equalsIgnoreCase(val.toString())) {
                    return i;
                }
            }
            return -1;
        } else {
            return super.indexOf(obj);
        }
    }

    @Override
    public int lastIndexOf(Object obj) {
        if ((obj != null) && (obj instanceof CharSequence)) {
            String objval = obj.toString();
            // Scans from the tail, so the last case-insensitive match is the one reported.
            for (int i = this.size() - 1; i >= 0; i--) {
                E val = this.get(i);
                if ((val != null) && objval.equalsIgnoreCase(val.toString())) {
                    return i;
                }
            }
            return -1;
        } else {
            return super.lastIndexOf(obj);
        }
    }

    @Override
    public boolean remove(Object obj) {
        if ((obj != null) && (obj instanceof CharSequence)) {
            String objval = obj.toString();
            for (int i = 0; i < this.size(); i++) {
                E val = this.get(i);
                if ((val != null) && objval.equalsIgnoreCase(val.toString())) {
                    // Removes by index and returns right away, so only the first match goes and
                    // later case variants stay.
                    super.remove(i);
                    return true;
                }
            }
            return false;
        } else {
            return super.remove(obj);
        }
    }

    public boolean addAll(E... elements) {
        if (elements != null) {
            // A null varargs array adds nothing and returns false.
            return addAll(Arrays.asList(elements));
        }
        return false;
    }

    // <editor-fold defaultstate="collapsed" desc="Default overrides">
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if ((o == null) || !(o instanceof List)) {
            return false;
        }

        ListIterator<E> e1 = listIterator();
        // Elements of the other list are compared through their toString text, so they need not be
        // CharSequence.
        ListIterator<?> e2 = ((List) o).listIterator();
        while (e1.hasNext() && e2.hasNext()) {
            E o1 = e1.next();
            Object o2 = e2.next();
            if (o1 == null) {
                if (o2 != null) {
                    return false;
                } else {
                    continue;
                }
            } else if (o2 == null) {
                return false;
            } else if (!o1.toString().equalsIgnoreCase(o2.toString())) {
                return false;
            }
        }
        // The lists are equal only if both iterators run out together, which means they have the
        // same length.
        return !(e1.hasNext() || e2.hasNext());

    }

    @Override
    public int hashCode() {
        // characters are compared ignoring case, as in equals
        int hashCode = 1;
        for (E e : this) {
            // Each char is folded to upper and then to lower case, so elements that differ only by
            // case add the same amount to the hash.
            hashCode = 31 * hashCode + (e == null ? 0
                    : e.toString().chars().map(c -> Character.toLowerCase(Character.toUpperCase(c))).reduce(0, (h, c) -> 31 * h + c));
        }
        return hashCode;
    }
// </editor-fold>

}
