/*
 * Draws a Salesforce badge over the icons of modeling matrix views whose matrix has a Salesforce
 * push. setup records the decorated icon and attaches a listener to the owner's matrix. When the
 * push status changes, the listener asks the icon's owner to redraw, or detaches itself once the
 * icon has no owner. paintIcon looks up the push again on every paint, so the badge follows the
 * current state. clone gives each copy its own listener and no icon, so a copy needs its own setup
 * call.
 */
package com.sytalin.salesforce.ui.internal.push;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.salesforce.push.api.PushStatusChangeListener;
import com.sytalin.salesforce.push.api.QSalesforcePush;
import com.sytalin.salesforce.ui.internal.Images;
import com.sytalin.ui.api.general.IHasDecoratedIcon;
import com.sytalin.ui.api.general.IIconDecorator;
import com.sytalin.ui.api.general.QDecoratedIcon;
import com.subx.general.core.api.adaptable.AdaptableUtilities;

import java.awt.Component;
import java.awt.Graphics;

public class SalesforcePushIconDecorator implements IIconDecorator
{
    public final static String cDataPushDecorationIcon = "Matrix_Salesforce_Decorator.png"; 

    private QDecoratedIcon icon;
    private PushStatusChangeListener listener;
    
    /**
     * The anonymous listener refers to this decorator's icon field; the constructor and clone each
     * call this factory so that every instance gets a listener bound to itself.
     */
    protected PushStatusChangeListener createListener() {
        return new PushStatusChangeListener()
        {
            public void pushStatusDidChange(QMatrix matrix)
            {
                // The matrix is cast to QInternalMatrix because removing the listener needs its
                // removeListener and removeCellListener methods.
                updateDecoration((QInternalMatrix)matrix);
            }

            private void updateDecoration(QInternalMatrix internalMatrix)
            {
                IHasDecoratedIcon target = icon.getOwner();
                // Once the icon has no owner, the listener detaches itself from the matrix, both as
                // matrix and as cell listener, so it stops reacting to events.
                if  (target == null)
                {
                    internalMatrix.removeListener(this);
                    internalMatrix.removeCellListener(this);
                }
                else
                {
                    // Passes this decorator so the owner knows which decoration changed and can
                    // repaint.
                    target.iconDecorationChanged(SalesforcePushIconDecorator.this);
                }
            }
        };
    }
    
    public SalesforcePushIconDecorator()
    {
        listener = createListener();
    }

    public void setup(QDecoratedIcon icon)
    {
        this.icon = icon;
        {
            // Only owners that adapt to QModelingMatrixView get the listener; for other owners the
            // icon is stored but nothing listens.
            QMatrixView view = AdaptableUtilities.getInterface(icon.getOwner(), QModelingMatrixView.class);
            if (view != null)
            {
                // The same listener is registered as both a matrix listener and a cell listener,
                // matching the two removals in updateDecoration.
                view.getProjection().getMatrix().addListener(this.listener);
                view.getProjection().getMatrix().addCellListener(this.listener);
            }
        }
    }

    public void paintIcon(QDecoratedIcon sourceIcon, Component c, Graphics g, int x, int y)
    {
        // No need to go beyond this point if the source doesn't implement the Matrix View interface
        IHasDecoratedIcon  iconSource = sourceIcon.getOwner();
        QModelingMatrixView view = AdaptableUtilities.getInterface(iconSource, QModelingMatrixView.class);
        if (iconSource == null || view == null)
        {
            return;
        }
        QMatrix m = view.getProjection().getMatrix();
        
        QAggregationMatrix  aggregationMatrix = QAggregationMatrix.getAggregationMatrix(m);
        // With a push, the badge image is painted at the same x and y as the icon, on top of it;
        // without one, nothing extra is drawn.
        QSalesforcePush push = QSalesforcePush.getSalesforcePush(aggregationMatrix);
        if ( push != null)
        {
            Images.instance().getIcon(cDataPushDecorationIcon).paintIcon(c, g, x, y);
        }
    }
    
    /**
     * If true, this decorator is applicable to a particular icon source. A decorator could return true, for examples, for any
     * icon that represents a matrix view.
     * 
     * @param source
     * @return
     */
    public boolean canDecorate(IHasDecoratedIcon source)
    {
        // Uses the same QModelingMatrixView test as setup and paintIcon.
        return AdaptableUtilities.getInterface(source, QModelingMatrixView.class) != null;
    }

    @Override
    public SalesforcePushIconDecorator clone()
    {
        try
        {
            SalesforcePushIconDecorator clone = (SalesforcePushIconDecorator)super.clone();
            // super.clone copies field references, so without a new listener the copy would share
            // one that reports to the original's icon; icon is cleared until the copy is set up.
            clone.listener = clone.createListener();
            clone.icon = null;
            return clone;
        }
        catch ( CloneNotSupportedException e )
        {
            // CloneNotSupportedException is rethrown unchecked, so clone keeps a signature without
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

}
