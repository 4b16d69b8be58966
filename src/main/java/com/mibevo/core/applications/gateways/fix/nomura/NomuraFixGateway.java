/*
 * Extends the generic FIX gateway for rested orders and adds an operator command, addTagMappings,
 * that passes its first argument and the inherited mifidMap to FixUtils.getTagMap, then replies
 * with the resulting map.
 */
package com.mibevo.core.applications.gateways.fix.nomura;

import com.mibevo.core.applications.gateways.fix.FixGateway;
import com.mibevo.core.fix.FixUtils;
import com.mibevo.core.logging.SupportProductType;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;

public class NomuraFixGateway extends FixGateway
{
    public NomuraFixGateway(Multiplexor mux, CommandTree cmds, String name)
    {
        super(mux, cmds, name, SupportProductType.RestedOrders);
    }

    @Override
    public void addCommands(CommandTree cmds)
    {
        super.addCommands(cmds);

        cmds.addCommand(new Command("addTagMappings") {

            @Override
            public String execute(String[] args)
            {
	      // A missing argument returns the usage text. Only args[0] is read, so the pairs must
	      // come as one colon-separated token.
	      if ((args == null) || (args.length < 1))
		return "ERROR: usage addTagMappings <InternalTag>=<MappedTag>:<InternalTag>=<MappedTag>....";
              FixUtils.getTagMap(args[0], mifidMap);
	      return "TagMap to use is :"+mifidMap.toString();
            }
        });
    }
}
