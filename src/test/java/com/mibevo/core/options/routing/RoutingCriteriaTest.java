package com.mibevo.core.options.routing;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.options.Contract;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The routing criteria that the options model lets run, set up from option and cash rules. */
class RoutingCriteriaTest {

	private static RefDataObj rule(RefDataBase table, String text) {
		table.setIgnore(false);
		MessageBuilder b = new MessageBuilder("test");
		MsgTextParser.parse(text, b);
		b.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(b.getBuffer());
		return table.decodeMessage(p);
	}

	private static OptionProviderRoutingRules.OptionProviderRoutingRuleObj option(String criteria) {
		return (OptionProviderRoutingRules.OptionProviderRoutingRuleObj) rule(OptionProviderRoutingRules.instance(),
				"21018 9100:L=901|9101:L=201|" + criteria);
	}

	private static OptionOrder order(String client, String ccy1, String ccy2, Contract contract, String account) {
		OptionOrder order = new OptionOrder(ccy1, ccy2);
		order.setClient(client);
		OptionTrade leg = new OptionTrade(ccy1, ccy2);
		leg.setContract(contract);
		OptionTrade.OptionAllocation a = leg.createAllocation();
		a.setAccount(account);
		leg.setOptionAllocation(a);
		order.addStructure().addOption(leg);
		return order;
	}

	@AfterEach
	void removeTheRules() {
		rule(OptionProviderRoutingRules.instance(), "21018 9100:L=901|29206=N");
		rule(ProviderRoutingRules.instance(), "21022 9200:L=901|29206=N");
	}

	@Test
	void eachCriterionMatchesWhatItsRuleNames() {
		OptionOrder acme = order("ACME", "EUR", "USD", Contract.EUROPEAN, "ACME-2");
		OptionOrder other = order("OTHER", "GBP", "JPY", Contract.AMERICAN, "OTHER-1");

		OptionProviderRoutingRuleCriteria customer = new OptionCustomerRoutingCriteria();
		customer.parseRule(option("9107=ACME, BETA"));
		assertTrue(customer.evaluate(acme));
		assertFalse(customer.evaluate(other));

		OptionProviderRoutingRuleCriteria pair = new OptionCcyPairRoutingCriteria();
		pair.parseRule(option("9110=EURUSD"));
		assertTrue(pair.evaluate(acme));
		assertFalse(pair.evaluate(other));
		OptionProviderRoutingRuleCriteria currency = new OptionCcyPairRoutingCriteria();
		currency.parseRule(option("9110=JPY"));
		assertTrue(currency.evaluate(other));
		assertFalse(currency.evaluate(acme));

		OptionProviderRoutingRuleCriteria account = new OptionAccountRoutingCriteria();
		account.parseRule(option("9108=ACME-2"));
		assertTrue(account.evaluate(acme));
		assertFalse(account.evaluate(other));

		OptionProviderRoutingRuleCriteria contracts = new OptionContractsRoutingCriteria();
		contracts.parseRule(option("9114=EUROPEAN"));
		assertTrue(contracts.evaluate(acme));
		assertFalse(contracts.evaluate(other));
		OptionProviderRoutingRuleCriteria bad = new OptionContractsRoutingCriteria();
		assertThrows(IllegalArgumentException.class, () -> bad.parseRule(option("9114=EUROPEAN,ASIAN")));
	}

	@Test
	void wildcardsAndUnsetCriteriaMatchEveryOrder() {
		OptionOrder other = order("OTHER", "GBP", "JPY", Contract.AMERICAN, "OTHER-1");
		OptionProviderRoutingRules.OptionProviderRoutingRuleObj any = option("9107=*|9108= * |9110=*|9114=*");
		for (OptionProviderRoutingRuleCriteria c : new OptionProviderRoutingRuleCriteria[] {
				new OptionCustomerRoutingCriteria(), new OptionCcyPairRoutingCriteria(), new OptionAccountRoutingCriteria(),
				new OptionContractsRoutingCriteria() }) {
			c.parseRule(any);
			assertTrue(c.evaluate(other), c.getClass().getSimpleName());
		}
	}

	@Test
	void cashRulesSetTheSameCriteria() {
		ProviderRoutingRules.ProviderRoutingRulesObj cash = (ProviderRoutingRules.ProviderRoutingRulesObj) rule(
				ProviderRoutingRules.instance(), "21022 9200:L=901|9201=BANKA|9205=ACME|9206=EURUSD|9204=ACME-2");
		OptionOrder acme = order("ACME", "EUR", "USD", Contract.AMERICAN, "ACME-2");
		OptionOrder other = order("OTHER", "EUR", "USD", Contract.AMERICAN, "ACME-2");
		OptionProviderRoutingRuleCriteria customer = new OptionCustomerRoutingCriteria();
		customer.parseRule(cash);
		assertFalse(customer.evaluate(other));
		OptionProviderRoutingRuleCriteria pair = new OptionCcyPairRoutingCriteria();
		pair.parseRule(cash);
		assertTrue(pair.evaluate(acme));
		OptionProviderRoutingRuleCriteria contracts = new OptionContractsRoutingCriteria();
		contracts.parseRule(cash);
		assertTrue(contracts.evaluate(acme), "cash rules name no contracts");
	}
}
