/*
 * Builds the option quote router app on BaseCoreApp3 and installs one OptionQuoteRouterListener as
 * both packet and state listener. The listener is created after super so it can receive this app
 * and its message pool.
 */
package com.mibevo.core.applications.options.quoterouter;

import com.mibevo.core.applications.BaseCoreApp3;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.CommandTree;

public class OptionQuoteRouter extends BaseCoreApp3 {

    public OptionQuoteRouter(Multiplexor mux, CommandTree tree, String srcIntfaceName) {
        super(mux, tree, srcIntfaceName);
        OptionQuoteRouterListener listener = new OptionQuoteRouterListener(mux, tree, srcIntfaceName, this, getByteArrayMsgPool());
        setPacketListener(listener);
        setStateListener(listener);
    }
    
    
}
