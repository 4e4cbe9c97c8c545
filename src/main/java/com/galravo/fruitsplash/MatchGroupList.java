package com.galravo.fruitsplash;

import java.util.ArrayList;

/**
 * The paths of a tutorial, one per step.
 */
public final class MatchGroupList extends ArrayList<MatchGroup> {
}
