/*
 * Maps beans to jdom elements and back by reflection. toElement walks a bean's fields and writes
 * one child per value, while fromElement creates the bean with its no-argument constructor and
 * fills the fields from matching children. Both use fields() for the order (superclass fields
 * first) and name() for the element names. Primitives, String, Number subclasses and Boolean are
 * scalars held as element text.
 */
package edu.belsavel.pcg;

import org.jdom2.Element;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * Writes and reads the <code>pcg.model</code> beans as XML, field by field: a field
 * <code>fName</code> is a child element <code>Name</code> (repeated for a list), holding the
 * value's text or, for a bean, its own fields. Null fields are left out.
 */
public final class PcgXml {

    private PcgXml() {
    }

    public static Element toElement(String iName, Object iBean) {
        Element lElement = new Element(iName);
        // A null bean gives an empty element, while null fields inside a bean are skipped.
        if (iBean == null) {
            return lElement;
        }
        if (isScalar(iBean.getClass())) {
            return lElement.setText(String.valueOf(iBean));
        }
        for (Field lField : fields(iBean.getClass())) {
            Object lValue;
            try {
                lValue = lField.get(iBean);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
            String lName = name(lField);
            // Each list item gets its own element named after the field, so a two-item fPointing
            // list gives two Pointing children.
            if (lValue instanceof List<?> lList) {
                for (Object lItem : lList) {
                    lElement.addContent(toElement(lName, lItem));
                }
            } else if (lValue != null) {
                lElement.addContent(toElement(lName, lValue));
            }
        }
        return lElement;
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromElement(Element iElement, Class<T> iClass) throws ReflectiveOperationException {
        if (isScalar(iClass)) {
            // Text is trimmed first. scalar() accepts only String, Long, Integer, Double and
            // Boolean, and throws IllegalArgumentException for any other type.
            return (T) scalar(iElement.getTextTrim(), iClass);
        }
        // Failures of the no-argument constructor surface as ReflectiveOperationException, which
        // the client wraps.
        T lBean = iClass.getDeclaredConstructor().newInstance();
        for (Field lField : fields(iClass)) {
            List<Element> lChildren = iElement.getChildren(name(lField));
            if (List.class.isAssignableFrom(lField.getType())) {
                // The item class comes from the field's generic argument. An existing list, such
                // as a final ArrayList field, is appended to, and a new one is set only when the
                // field is null.
                Class<?> lItemClass = (Class<?>) ((ParameterizedType) lField.getGenericType()).getActualTypeArguments()[0];
                List<Object> lList = (List<Object>) lField.get(lBean);
                if (lList == null) {
                    lList = new java.util.ArrayList<>();
                    lField.set(lBean, lList);
                }
                for (Element lChild : lChildren) {
                    lList.add(fromElement(lChild, lItemClass));
                }
            } else if (!lChildren.isEmpty()) {
                // Only the first matching child is read, and a missing child leaves the field at
                // its default.
                lField.set(lBean, fromElement(lChildren.get(0), lField.getType()));
            }
        }
        return lBean;
    }

    /** The bean's instance fields, those of its superclasses first. */
    private static List<Field> fields(Class<?> iClass) {
        List<Field> lFields = new java.util.ArrayList<>();
        // The recursion stops at Object, so its members are never included.
        if (iClass.getSuperclass() != null && iClass.getSuperclass() != Object.class) {
            lFields.addAll(fields(iClass.getSuperclass()));
        }
        for (Field lField : iClass.getDeclaredFields()) {
            if (!Modifier.isStatic(lField.getModifiers())) {
                lField.setAccessible(true);
                lFields.add(lField);
            }
        }
        return lFields;
    }

    private static String name(Field iField) {
        // Drops the first character, so fValue becomes "Value" and fID becomes "ID".
        return iField.getName().substring(1);
    }

    private static boolean isScalar(Class<?> iClass) {
        return iClass.isPrimitive() || iClass == String.class || Number.class.isAssignableFrom(iClass) || iClass == Boolean.class;
    }

    private static Object scalar(String iText, Class<?> iClass) {
        if (iClass == String.class) {
            return iText;
        } else if (iClass == Long.class || iClass == long.class) {
            return Long.valueOf(iText);
        } else if (iClass == Integer.class || iClass == int.class) {
            return Integer.valueOf(iText);
        } else if (iClass == Double.class || iClass == double.class) {
            return Double.valueOf(iText);
        } else if (iClass == Boolean.class || iClass == boolean.class) {
            return Boolean.valueOf(iText);
        }
        throw new IllegalArgumentException("Not a PCG value type: " + iClass);
    }
}
