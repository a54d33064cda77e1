package com.turing.framework.view.viewdata;

/**
 * What a presenter talks to: a screen or part of one.
 */
public interface BaseView {
}
