// Stand-in for the absent host application: the editable matrix view of a model (a spreadsheet tab).
package com.sytalin.core.api.view;

public interface QModelingMatrixView extends QMatrixView {
}
