/*
 * Lists the two sequential link kinds, each carrying the keyword text that toString returns in
 * place of the constant name.
 */
package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links;

// Sequential Link Types.
public enum SpikeLinkType {
    AFTER(":after"),
    ON_HOLD_FOR(":on-hold-for");
    
    private String fTypeName = null;
    
    SpikeLinkType(String iTypeName) {
        fTypeName = iTypeName;
    }
    
    // toString() override outputs Spike string for visit link.
    public String toString() {
        return fTypeName;
    }
    
    /**
     * Prints each constant's keyword text in declaration order.
     */
    public static void main(String[] args) {
        System.out.println("Test");
        for (SpikeLinkType s : SpikeLinkType.values()) {
            System.out.println(s);
        }
    }
};
