package com.alvilin.data.query;

import java.io.Serializable;

/**
 * A constraint that a caller adds to a search.
 */
public interface Constraint extends Serializable {
}
