/**
 * Stub, ORB and CobraException used by this module all come from edu.belsavel.cobra.
 */
module edu.belsavel.hst.orbitplanner.trans
{
  requires edu.belsavel.cobra;
}
