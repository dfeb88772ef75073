/*
 * Receives a click on an AndEngine Shape, passed as the argument.
 */
package com.selvevel.android.turbocricketpro;

import org.anddev.andengine.entity.shape.Shape;

public interface ShapeOnClickListener {
  public void onClick(final Shape shape);
}
