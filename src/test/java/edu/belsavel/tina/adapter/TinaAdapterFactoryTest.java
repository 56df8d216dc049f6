/*
 * Tests how TinaAdapterFactory chooses and keeps adapters. A static block registers them before
 * any test runs: one Named adapter for Cat and one for its superclass Animal. A Cat gets CatNamer
 * although the Animal registration also fits it, while a plain Animal gets AnimalNamer. Asking
 * again for the same object, even by the adapter's own class, gives the same instance. An object
 * with no registration is dropped by adaptAll and refused by canAdapt, and null adapts to null.
 * The test also checks change events from the AnimalNamer's field.
 */
package edu.belsavel.tina.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TinaAdapterFactoryTest {

    interface Named {
        String name();
    }

    static class Animal {
    }

    static class Cat extends Animal {
    }

    static class AnimalNamer extends AbstractPropertyChangeTinaAdapter<Animal> implements Named {
        /**
         * Events from this field carry the property name "Name", which the test checks after a
         * set.
         */
        final PCEField fName = newPceField("Name", "animal");

        @Override
        public String name() {
            return (String) fName.get();
        }
    }

    static class CatNamer extends AbstractTinaAdapter<Cat> implements Named {
        @Override
        public String name() {
            return "cat";
        }
    }

    static {
        TinaAdapterFactory.registerTinaAdapter(CatNamer.class, Cat.class, Named.class);
        TinaAdapterFactory.registerTinaAdapter(AnimalNamer.class, Animal.class, Named.class);
    }

    @Test
    void theMostSpecificRegistrationAdaptsAndEachObjectKeepsItsAdapter() {
        Cat lCat = new Cat();
        Animal lAnimal = new Animal();

        assertEquals("cat", TinaAdapterFactory.adaptTo(lCat, Named.class).name());
        // The cast only works because CatNamer was chosen; getDelegate gives back the very Cat it
        // adapts.
        assertSame(lCat, ((CatNamer) TinaAdapterFactory.adaptTo(lCat, Named.class)).getDelegate());
        AnimalNamer lNamer = (AnimalNamer) TinaAdapterFactory.adaptTo(lAnimal, Named.class);
        // Asking by the concrete adapter class finds the adapter already made for this Animal
        // rather than a new one.
        assertSame(lNamer, TinaAdapterFactory.adaptTo(lAnimal, AnimalNamer.class));
        assertEquals(List.of(lNamer), TinaAdapterFactory.adaptAll(List.of(lAnimal, "no animal"), Named.class));
        assertFalse(TinaAdapterFactory.canAdapt("no animal", Named.class));
        assertNull(TinaAdapterFactory.adaptTo(null, Named.class));

        // A field tells the listeners only when its value changes.
        List<PropertyChangeEvent> lEvents = new ArrayList<>();
        lNamer.addPropertyChangeListener(lEvents::add);
        lNamer.fName.set("dog");
        lNamer.fName.set("dog");
        assertEquals(1, lEvents.size());
        assertEquals("Name", lEvents.get(0).getPropertyName());
        assertEquals("dog", lNamer.name());
    }
}
