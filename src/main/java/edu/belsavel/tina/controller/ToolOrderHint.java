package edu.belsavel.tina.controller;

/**
 * A tool that says where it goes among the tools: lower hints come first; tools without a hint
 * go after those with one, in the order they were registered.
 */
public interface ToolOrderHint {

    int getOrderHint();
}
