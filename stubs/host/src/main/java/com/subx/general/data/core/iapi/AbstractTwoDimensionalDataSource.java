// Stand-in for the absent host application: base class of data sources.
package com.subx.general.data.core.iapi;

import com.subx.general.data.core.api.ITwoDimensionalDataSource;

public abstract class AbstractTwoDimensionalDataSource implements ITwoDimensionalDataSource {
}
