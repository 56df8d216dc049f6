package edu.belsavel.libmpt.planner;

/** Anything the planner names. */
public interface NamedMsaObject {
  String getName();
}
