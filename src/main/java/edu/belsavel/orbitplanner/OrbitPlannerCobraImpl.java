package edu.belsavel.orbitplanner;

import edu.belsavel.cobra.Tie;
import edu.belsavel.hst.orbitplanner.trans.TransClient;

/**
 * Holds the optional Tie and a flag telling whether the remote side is alive.
 */
public abstract class OrbitPlannerCobraImpl {

    protected Tie fTie = null;
    protected boolean fCobraAlive = false;
    
    public void setTie(Tie iTie)
    {
        // The alive flag is set only when the static ORB exists; otherwise it keeps its previous
        // value.
        fTie = iTie;
        if (TransClient.sStaticOrb != null) {
            this.fCobraAlive = true;
        }
    }

    public Tie getTie()
    {
        return fTie;
    }
    
    /**
     * Determine if alive in ORBIX. Orbix is not alive, for example, if the APT
     * program connect to cobra and then the cobra server has shut down 
     */
    public boolean isCobraAlive(){
        return fCobraAlive;
    }
    
    /**
     * Releases the Tie we have to this element.
     */
    protected void releaseTie() {
        // Without a Tie there is nothing to release, and the flag is left alone.
        if (fTie != null) {
            
            // Keeps isCobraAlive() up to date; the flag is only cleared while
            // the static ORB is still present.
            if (TransClient.sStaticOrb != null) {
                this.fCobraAlive = false;
            }
            fTie = null;
        }
    }

    /**
     * By default this releases the Tie.  Hence, this is the method that needs to be
     * overriden if sub-classes use the Tie.
     */
	public void cleanup() {
		releaseTie();
	}
    
}
