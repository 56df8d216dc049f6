/*
 * Maps visits to planner engines by name. A lazily created singleton registers each engine class
 * under a name constant with FactoryAdapter. It also fills a static table from a visit's preferred
 * visit interface class to an engine name. makeEngine(StVisit) reads that table, and
 * makeEngine(String) then fetches the engine by name, turning factory failures into
 * VpEngineException; ManagerEngine uses this to find the engine for each visit.
 */
package edu.belsavel.visitplanner.engine;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.pcg.PcgVpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.rpcg.RpcgVpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.schedulability.model.StVisit;
import edu.belsavel.utilities.factory.FactoryAdapter;
import edu.belsavel.utilities.factory.FactoryException;
import edu.belsavel.visitplanner.engine.casm.fileengine.CasmFileEngine;
import edu.belsavel.visitplanner.engine.casm.fileengine.DummyCasmFileEngine;
import edu.belsavel.visitplanner.engine.pcg.PcgEngine;
import edu.belsavel.visitplanner.engine.rpcg.RpcgEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for the visit planner engine.
 */
public class VpEngineFactory extends FactoryAdapter {
	public static final String DUMMY_CASM_FILE_ENGINE = "Dummy CASM File Engine";
	public static final String MANAGER_ENGINE = "Manager Engine";
    public static final String SAMPLE_ENGINE = "Sample Engine";
    public static final String SILLY_ENGINE = "Silly Engine";
    public static final String CASM_FILE_ENGINE = "CASM File Engine";
    public static final String PCG_ENGINE = "PCG Engine";
    public static final String RPCG_ENGINE = "RPCG Engine";
    
    /** the factory */
    private static VpEngineFactory sTheFactory = null;
    
    /**
     * Filled only by the constructor, so it stays empty until getFactory first runs. Lookups match
     * on Class equality, so an interface not listed here, even a subtype of a listed one, finds no
     * entry.
     */
    private static final Map<Class<? extends StVisit>, String> sVisitsEngines = new HashMap<Class<? extends StVisit>, String>();

    /**
     * Construct a new visit planner factory.
     */
    private VpEngineFactory() {
    	// ManagerEngine is registered by name, but none of the four entries in the visit table
    	// below point to it.
    	add(MANAGER_ENGINE, ManagerEngine.class);
        add(SAMPLE_ENGINE, DefaultVpEngine.class);
        add(CASM_FILE_ENGINE, CasmFileEngine.class);
        add(DUMMY_CASM_FILE_ENGINE, DummyCasmFileEngine.class);
        
        add(PCG_ENGINE, PcgEngine.class);
        add(RPCG_ENGINE, RpcgEngine.class);
        // Fill out the mapping of VpVisit interface to engine name.
        sVisitsEngines.put(VpVisit.class, SAMPLE_ENGINE);
        // Example: a visit whose preferred interface is PcgVpVisit.class resolves to "PCG Engine"
        // and so to the class registered as PcgEngine.
        sVisitsEngines.put(SpikeVisit.class, CASM_FILE_ENGINE);
        sVisitsEngines.put(PcgVpVisit.class, PCG_ENGINE);
        sVisitsEngines.put(RpcgVpVisit.class, RPCG_ENGINE);
    }

    /**
     * Answer the factory.
     */
    public static VpEngineFactory getFactory() {
        // The first call builds the factory and its visit table; later calls reuse that instance.
        if (sTheFactory == null) {
            sTheFactory = new VpEngineFactory();
        }
        return sTheFactory;
    }

    public boolean isValidEngine(String iEngineName) {
        // Asks the singleton whether a class was registered under that name.
        return getFactory().provides(iEngineName);
    }

    /**
     * Make the engine.
     */
    public VpEngine makeEngine(String iEngineName) throws VpEngineException {
        VpEngine lEngine = null;
        try {
            lEngine = (VpEngine) get(iEngineName);
            return lEngine;
        } catch (FactoryException lException) {
            // Only the factory exception's message text is carried into the new exception,
            // together with the requested name.
            throw new VpEngineException("Cannot find " + iEngineName + " engine: " + lException.getMessage());
        }
    }
    
    public VpEngine makeEngine(StVisit iVisit) throws VpEngineException {
        // Get the engine name for the visit
        VpEngine lEngine = makeEngine(sVisitsEngines.get(iVisit.getStPreferredVisitInterface()));
        
        // A null engine is reported using the class name of the visit object itself.
        if (lEngine == null) {
        	throw new VpEngineException("There is no visit planner for " + iVisit.getClass().getName() + " visits.");
        }
        else return lEngine;
    }
}
