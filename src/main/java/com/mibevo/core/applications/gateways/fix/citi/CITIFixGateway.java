/*
 * Adapts the generic FIX gateway to one broker's algorithmic order flow: it builds outgoing new,
 * cancel, replace and status requests, and maps incoming execution reports onto core messages.
 * ATDL parameters pass through methods that share the targetStrategyBuilder and execInst fields.
 * initializeOrderFromATDLTags clears them and sets time in force, expiry, price and ExecInst.
 * addATDLField appends custom tags as "key=value " pairs, and processATDLTags adds start time and
 * fill-it-now data, then writes the collected string to tag 848. Each request starts with a party
 * group written by setPartyGroup before the base class adds its own fields.
 */
package com.mibevo.core.applications.gateways.fix.citi;

import com.mibevo.core.oms2.Execution;
import com.mibevo.core.applications.gateways.Order;
import com.mibevo.core.applications.gateways.atdl.ATDLParameters;
import com.mibevo.core.applications.gateways.fix.FixGateway;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.FixStandardHeader;
import com.mibevo.core.fix.FixUtils;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.logging.SupportProductType;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.mtf.MifidUtil;
import com.mibevo.regulatory.enums.RegVenue;

import java.util.HashMap;

public class CITIFixGateway extends FixGateway
{
  /**
   * Sent as a PartySubID with sub-ID type 26 under the account party entry on every non-status
   * request.
   */
  private static final String K1 = "K1";
  /**
   * Shared across the ATDL methods and cleared only in initializeOrderFromATDLTags, so whatever is
   * appended after that clear ends up in tag 848.
   */
  private StringBuilder targetStrategyBuilder = new StringBuilder(64);
  /**
   * ASCII 'J' followed by two spaces; with execInstLen 1 only "J" is sent, and with 3 the third
   * byte is replaced by the first character of tag 18, giving for example "J X".
   */
  private byte[] execInst = { 74, 32, 32 };
  private short execInstLen = 1;

  public CITIFixGateway(Multiplexor mux, CommandTree cmds, String name)
  {
    super(mux, cmds, name, SupportProductType.RestedOrders);

    // Sends party data as a repeating group, which setPartyGroup writes.
    this.isPartyGroup = true;
  }

  protected MessageBuilder convertToCoreMessage(Order order, byte execType) throws Exception
  {
    // Byte values are ASCII characters: 55 is '7' and 57 is '9'.
    switch (execType)
    {
    case 55:
      return startCoreMessage(CANCELLED);
    case 57:
      // Pending-new is checked before pending-replace, so an order flagged as both is reported as
      // ACCEPTED.
      if (order.isPendingNew) {
        return startCoreMessage(ACCEPTED);
      }
      if (order.isPendingReplace) {
        return startCoreMessage(REPLACED);
      }
      break;
    }
    return super.convertToCoreMessage(order, execType);
  }

  protected MessageBuilder convertToCoreMessage(Order order, byte execTransType, byte ordStatus) throws Exception
  {
    // Byte 48 is '0', so only execTransType '0' with ordStatus '9' or '7' is remapped; every other
    // pair goes to the base class.
    if ((execTransType == 48) && (ordStatus == 57)) {
      if (order.isPendingNew) {
        return startCoreMessage(ACCEPTED);
      }
      if (order.isPendingReplace) {
        return startCoreMessage(REPLACED);
      }
    }

    if ((execTransType == 48) && (ordStatus == 55)) {
      return startCoreMessage(CANCELLED);
    }
    return super.convertToCoreMessage(order, execTransType, ordStatus);
  }

  protected void translateCoreOrdType(short fixtag, Order order, FixMsgBuilder fb)
  {
    // Ignores fixtag and the order, and always sends OrdType '2' (byte 50).
    fb.putByte((short)40, (byte)50);
  }

  protected String validateATDLTags(Order order, ATDLParameters atdlTags)
  {
    // The fill-it-now flag (custom tag 26018 = "Y") is rejected on new orders and is only allowed
    // on replaces.
    if ((order.isPendingNew) && ("Y".equals(atdlTags.getValue((short)26018)))) {
      return "Fill it now can only be activated in cancel replace request.";
    }

    if ((order.isPendingReplace) && ("Y".equals(atdlTags.getValue((short)26018))))
    {
      String amtStr = atdlTags.getValue((short)26019);
      if (amtStr == null) {
        return "Fill it Now amount should be entered.";
      }
      // Parsed at the order quantity's scale; a missing or unparsable amount fails the NaN check
      // or the earlier null check before the comparison. For example, leaves 1,000,000 and amount
      // 1,500,000 gives the "should not exceed" error.
      FXAPrice fillItNowAmt = new FXAPrice(amtStr, order.ordQty.getScale(), 6);
      if ((fillItNowAmt.isNaN()) || (fillItNowAmt.isNegative()) || (fillItNowAmt.isZero())) {
        return "Fill it Now amount should be a positive value.";
      }
      FXAPrice openQty = order.leavesQty;
      // Falls back to the original quantity when nothing has been filled or leaves is not yet
      // known.
      if (openQty == null) {
        openQty = order.ordQty;
      }
      if ((openQty != null) && (fillItNowAmt.compareTo(openQty) > 0)) {
        return "Fill it Now amount should not exceed leave quantity";
      }
    }
    return super.validateATDLTags(order, atdlTags);
  }

  protected void processATDLTags(boolean isModification, Order order, FixMsgBuilder fb) throws Exception
  {
    // Without ATDL tags nothing is added, not even tag 848.
    if (order.atdlTags == null) {
      return;
    }
    super.processATDLTags(isModification, order, fb);

    String startTime = order.atdlTags.getValue((short)168);
    if (startTime != null) {
      // Start time (tag 168) is parsed first. When a date (tag 916) is also given, it is combined
      // with that time through changeDateFromTime in nyTimeZone.
      long time = atdlTS.parse(startTime);
      String startDate = order.atdlTags.getValue((short)916);
      if (startDate != null) {
        time = changeDateFromTime(atdlTS.parseDate(startDate), time, 
          nyTimeZone);
      }
      fb.putTime((short)168, time);
    }

    if ((isModification) && (
      ("Y".equals(order.atdlTags.getValue((short)26018)))))
    {
      String fillItNowAmtStr = order.atdlTags.getValue((short)26019);
      // Validation has already checked this amount; it is still capped at leavesQty in case leaves
      // shrank, so 1,500,000 against leaves of 800,000 sends "AF=10300 AG=800000".
      FXAPrice fillItNowAmt = new FXAPrice(fillItNowAmtStr, order.ordQty.getScale(), 6);
      if ((order.leavesQty != null) && (fillItNowAmt.compareTo(order.leavesQty) > 0)) {
        fillItNowAmt = order.leavesQty;
      }
      this.targetStrategyBuilder.append("AF=10300 AG=").append(fillItNowAmt).append(' ');
    }

    // Tag 848 is written only when at least one pair was collected.
    if (this.targetStrategyBuilder.length() > 0)
      fb.putString((short)848, this.targetStrategyBuilder.toString());
  }

  protected boolean addATDLField(boolean isModification, short atdlFixTag, String atdlFixValue)
  {
    // Tags turned into strategy pairs, and the standard tags handled elsewhere, return false; any
    // other tag returns true and is left to the caller.
    switch (atdlFixTag) {
    case 26001:
      // Each pair ends with a space, so the final string has a trailing separator, for example
      // "B=x I=y ".
      this.targetStrategyBuilder.append('I').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26020:
      this.targetStrategyBuilder.append("AE").append("=INC:").append(atdlFixValue).append(' ');
      return false;

    case 26000:
      this.targetStrategyBuilder.append('B').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26002:
      this.targetStrategyBuilder.append('E').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26003:
      this.targetStrategyBuilder.append('D').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26004:
      this.targetStrategyBuilder.append('K').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26010:
      this.targetStrategyBuilder.append('O').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26005:
      this.targetStrategyBuilder.append('M').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26009:
      this.targetStrategyBuilder.append('N').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26008:
      this.targetStrategyBuilder.append('P').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26007:
      this.targetStrategyBuilder.append('J').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26006:
      this.targetStrategyBuilder.append('Q').append('=').append(atdlFixValue).append(' ');
      return false;

    case 26011:
      this.targetStrategyBuilder.append('V').append('=').append(atdlFixValue).append(' ');
      return false;

    // Price, expiry, start/end date, ExecInst and fill-it-now tags are consumed by
    // initializeOrderFromATDLTags or processATDLTags, so nothing is appended for them here.
    case 44:
    case 126:
    case 168:
    case 916:
    case 917:
    case 18:
    case 26019:
    case 26018:
      return false;
    }

    return true;
  }

  protected void initializeOrderFromATDLTags(Order order, ATDLParameters atdlTags, boolean isModification) throws Exception
  {
    // Resets state left by the previous order; without this, strategy pairs and ExecInst from one
    // order would leak into the next.
    this.targetStrategyBuilder.setLength(0);
    this.execInstLen = 1;

    String expireTime = atdlTags.getValue((short)126);
    if (expireTime == null) {
      // No expire time gives TimeInForce '1'; an expire time gives '6' with expireTime set, and
      // its date is moved to tag 917 when that tag is present.
      order.tif = 49;
    } else {
      order.tif = 54;
      order.expireTime = atdlTS.parse(expireTime);
      String expireDate = atdlTags.getValue((short)917);
      if (expireDate != null) {
        order.expireTime = changeDateFromTime(atdlTS.parseDate(expireDate), order.expireTime, 
          nyTimeZone);
      }
    }
    String price = atdlTags.getValue((short)44);
    if (price != null) {
      order.price = new FXAPrice(price);
    }
    else {
      // Cleared explicitly so a modification without a price does not keep an earlier price.
      order.price = null;
    }

    String instructions = atdlTags.getValue((short)18);
    if (instructions != null) {
      // Only the first character of the instructions is kept.
      this.execInst[2] = (byte)instructions.charAt(0);
      this.execInstLen = 3;
    }
  }

  /**
   * Intentionally empty: the account is sent inside the party group with role 38 rather than as a
   * separate tag.
   */
  protected void setAccountTag(Order order, FixMsgBuilder fb)
  {
  }

  private void setPartyGroup(short msgType, Order order, FixMsgBuilder fb)
  {
    boolean modifiedByAnother = false;
    String creator = null;

    // partyIdCount matches the PartyID (448) entries written below. Status requests have 3 (firm,
    // user, gateway name). New, cancel and unchanged-user replace requests have 4 (adding the
    // account). A replace by a different user has 5 (firm, creator, modifier, name, account), and
    // an MTF new order adds TRAL for one more.
    int partyIdCount = 4;

    if (STATUS == msgType)
    {
      partyIdCount = 3;
    } else if (REPLACE == msgType)
    {
      // Looks up the order as first stored to compare its user with the one sending the replace.
      Order originOrder = this.coreOrderMap.get(order.order_core_id);
      creator = originOrder.userMnemonic;
      modifiedByAnother = !order.userMnemonic.equals(creator);
      if (modifiedByAnother) {
        partyIdCount = 5;
      }
    }
    boolean mtfOn = (isMtfEnabled()) && (order.selectedVenue == RegVenue.MTF) && (msgType == NEW_ORDER);
    if (mtfOn) {
      ++partyIdCount;
    }
    enrichFixWithTagsForPartyGroup(order, fb, partyIdCount);

    if (mtfOn) {
      // MTF new orders start with a TRAL entry, source 'G' (byte 71), role 64.
      fb.putString((short)448, "TRAL");
      fb.putByte((short)447, (byte)71);
      fb.putShort((short)452, (short)64);
    }

    String originatingFirm = order.custName;
    // The provider's customer mnemonic, when present, takes priority over the customer name.
    if (order.provCustMnemonic != null) {
      originatingFirm = order.provCustMnemonic;
    }
    fb.putString((short)448, originatingFirm);
    if (mtfOn) {
      fb.putByte((short)447, (byte)68);
    }
    fb.putShort((short)452, (short)13);

    if ((mtfOn) && (order.userMnemonic != null) && (order.customerLei != null)) {
      // Two sub-IDs under the originating firm: the user mnemonic (type 9) and the customer LEI
      // (type 4025); they are added only when both values exist.
      fb.putInt((short)802, 2);
      fb.putString((short)523, order.userMnemonic);
      fb.putShort((short)803, (short)9);
      fb.putString((short)523, order.customerLei);
      fb.putShort((short)803, (short)4025);
    }
    if (modifiedByAnother) {
      // When another user modified the order, the creator keeps role 11 and the modifier is added
      // with role 36.
      fb.putString((short)448, creator);
      fb.putShort((short)452, (short)11);
      fb.putString((short)448, order.userMnemonic);
      fb.putShort((short)452, (short)36);
    } else {
      fb.putString((short)448, order.userMnemonic);
      fb.putShort((short)452, (short)11);
    }

    fb.putString((short)448, getName());
    fb.putShort((short)452, (short)55);

    // Status requests carry no account entry and no K1 sub-ID.
    if (STATUS != msgType) {
      fb.putString((short)448, order.accountMnemonic);
      fb.putShort((short)452, (short)38);

      fb.putInt((short)802, 1);
      fb.putString((short)523, K1);
      fb.putShort((short)803, (short)26);
    }
  }

  /**
   * Empty public override; this gateway writes its party tags in setPartyGroup.
   */
  public void enrichFixWithTags(Order order, FixMsgBuilder fb, HashMap<Short, Short> tagMap)
  {
  }

  protected void makeNewOrderSingle(Order order, MessageParser parser, FixMsgBuilder fb)
  {
    // The party group is written before the base fields, then the MiFID tags, ExDestination "ALGO"
    // and ExecInst are appended after them.
    setPartyGroup(NEW_ORDER, order, fb);
    super.makeNewOrderSingle(order, parser, fb);

    if ((isMtfEnabled()) && (order.selectedVenue == RegVenue.MTF)) {
      addOtherMifidTags(order, fb);
    }

    fb.putString((short)100, "ALGO");
    fb.put((short)18, this.execInst, 0, this.execInstLen);
  }

  private void addOtherMifidTags(Order order, FixMsgBuilder fb)
  {
    fb.putString((short)1300, "MTF");
    // The USI group (count 1 and three fields) is added only when MifidUtil returns a value for
    // the order's gtmsId.
    String usi = MifidUtil.getUSI(order.gtmsId);
    if (usi != null) {
      fb.putInt((short)1907, 1);
      fb.putString((short)1903, usi);
      fb.putString((short)1905, "MTF");
      fb.putInt((short)1906, 5);
    }
  }

  protected void makeCancelRequest(Order order, MessageParser parser, FixMsgBuilder fb)
  {
    setPartyGroup(CANCEL, order, fb);
    super.makeCancelRequest(order, parser, fb);
  }

  protected void makeReplaceRequest(Order order, MessageParser parser, FixMsgBuilder fb)
  {
    setPartyGroup(REPLACE, order, fb);
    super.makeReplaceRequest(order, parser, fb);

    fb.putString((short)100, "ALGO");
    fb.put((short)18, this.execInst, 0, this.execInstLen);
  }

  protected void makeStatusRequest(Order order, MessageParser parser, FixMsgBuilder fb)
  {
    setPartyGroup(STATUS, order, fb);
    super.makeStatusRequest(order, parser, fb);
  }

  protected boolean processOptionalExecReportField(short tag, FixMsgParser fmp, Execution exec) throws Exception
  {
    // Returns true for the six tags handled here; any other tag returns the base class result.
    boolean processedField = true;

    switch (tag) {
    case 194:
      exec.setSpotRate(fmp.valueAsFXAPrice());
      break;
    case 195:
      exec.setFowardPoints(fmp.valueAsFXAPrice());
      break;
    case 12:
      exec.setCommissionAmount(fmp.valueAsFXAPrice());
      break;
    case 13:
      exec.setCommType(fmp.valueAsByte());
      break;
    case 479:
      exec.setCommissionCurrency(fmp.valueAsString());
      break;
    case 30:
      exec.setLastMkt(fmp.valueAsString());
      break;
    default:
      processedField = super.processOptionalExecReportField(tag, fmp, exec);
    }

    return processedField;
  }

  protected ByteArray buildCoreExecutionRestatedOrder(FixStandardHeader header, FixMsgParser fmp, Order order, MessageBuilder mb)
    throws Exception
  {
    // Resets the parser so that tags 636 and 39 can be read no matter how far it has advanced.
    fmp.reset();
    String indicatorStr = fmp.getValueFor((short)636);
    String ordStatus = fmp.getValueFor((short)39);
    Logger.event(getName(), new Object[] { "receiving restated with working indicator=", indicatorStr, ", order status=", ordStatus, 
      " of clordId=", order.clordId });

    // A restated order is reported to the core as a status reply carrying the report's sequence
    // number in tag 369, then filled by buildCoreStatus.
    mb.clear(STATUS_REPLY);
    mb.put((short)369, header.msgSeqNo);

    return buildCoreStatus(header, fmp, order, mb);
  }

  public void addCommands(CommandTree cmds)
  {
    super.addCommands(cmds);

    cmds.addCommand(new Command("addTagMappings")
    {
      public String execute(String[] args)
      {
        // Only the first argument is parsed, as colon-separated internalTag=mappedTag pairs, into
        // the shared mifidMap; the reply shows the whole map after the change.
        if ((args == null) || (args.length < 1)) {
          return "ERROR: usage addTagMappings <InternalTag>=<MappedTag>:<InternalTag>=<MappedTag>....";
        }
        FixUtils.getTagMap(args[0], CITIFixGateway.this.mifidMap);

        return "TagMap to use is :" + CITIFixGateway.this.mifidMap.toString();
      }
    });
  }
}
