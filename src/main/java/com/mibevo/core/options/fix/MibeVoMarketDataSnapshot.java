/*
 * Holds one market data snapshot: a request ID and a list of symbols, each with its own list of
 * price entries, and reuses these objects across fills. Callers add symbols with addSymbol and
 * entries with addEntry on the returned symbol, then read them back by index. reset clears every
 * symbol and entry and parks them in pools on the snapshot, so later add calls take objects from
 * the pools instead of allocating. Entries keep their price and date objects across reuse: NaN
 * prices and invalid dates stand for unset values and read back as null. applyDefaults fills in
 * missing ATM and delta types.
 */
package com.mibevo.core.options.fix;

import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.fix.values.FixATMType;
import com.mibevo.core.options.fix.values.FixDeltaType;
import com.mibevo.core.options.fix.values.FixMDEntryType;
import com.mibevo.core.options.fix.values.FixSecurityType;
import com.mibevo.core.processor.Reusable;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.Objects;
import com.mibevo.core.util.collections.Lists;

import java.util.List;

public class MibeVoMarketDataSnapshot implements Reusable {

	private String mdReqID;
	private List<MarketDataSymbol> symbols;
	/**
	 * Symbols parked by reset and handed out again by acquireMarketDataSymbol; this stays null
	 * until a reset finds symbols to park.
	 */
	private List<MarketDataSymbol> pooledSymbols;
	/**
	 * Entries parked by MarketDataSymbol.reset; MarketDataEntry is an inner class, so all symbols
	 * of this snapshot share this one pool.
	 */
	private List<MarketDataEntry> pooledEntries;

	public String getMdReqID() {
		return mdReqID;
	}

	public void setMdReqID(String mdReqID) {
		this.mdReqID = mdReqID;
	}

	public int getNoRelatedSym() {
		return (symbols == null) ? 0 : symbols.size();
	}

	/**
	 * Before the first addSymbol the list is null and this throws NullPointerException, so bound
	 * the index with getNoRelatedSym.
	 */
	public MarketDataSymbol getSymbol(int index) {
		return symbols.get(index);
	}

	/**
	 * The symbol is appended, so its index is getNoRelatedSym() - 1 after the call; a reused
	 * symbol arrives already reset.
	 */
	public MarketDataSymbol addSymbol() {
		MarketDataSymbol symbol = acquireMarketDataSymbol();
		initSymbols();
		symbols.add(symbol);
		return symbol;
	}

	/**
	 * Symbols are reset before they are pooled, and their reset also returns their entries to
	 * pooledEntries. For example, two symbols with three entries each add 2 to pooledSymbols and 6
	 * to pooledEntries. Clearing the list before addAll would lose them.
	 */
	public void reset() {
		mdReqID = null;
		if (symbols != null) {
			for (int i = 0, size = symbols.size(); i < size; i++) {
				symbols.get(i).reset();
			}
			initPooledSymbols();
			pooledSymbols.addAll(symbols);
			symbols.clear();
		}
	}

	private void initSymbols() {
		if (symbols == null) {
			symbols = Lists.newArrayList();
		}
	}

	private void initPooledSymbols() {
		if (pooledSymbols == null) {
			pooledSymbols = Lists.newArrayList();
		}
	}

	private void initPooledEntries() {
		if (pooledEntries == null) {
			pooledEntries = Lists.newArrayList();
		}
	}

	/**
	 * Hands out the most recently pooled symbol; a missing or empty pool yields a new one.
	 */
	private MarketDataSymbol acquireMarketDataSymbol() {
		if (pooledSymbols == null || pooledSymbols.isEmpty()) {
			return new MarketDataSymbol();
		}
		return pooledSymbols.remove(pooledSymbols.size() - 1);
	}

	private MarketDataEntry acquireMarketDataEntry() {
		if (pooledEntries == null || pooledEntries.isEmpty()) {
			return new MarketDataEntry();
		}
		return pooledEntries.remove(pooledEntries.size() - 1);
	}

	/**
	 * Null is ignored; the entry is reset here, so anything taken from the pool is already blank.
	 */
	private void returnToPool(MarketDataEntry entry) {
		if (entry != null) {
			entry.reset();
			initPooledEntries();
			pooledEntries.add(entry);
		}
	}

	public void applyDefaults() {
		if (symbols != null) {
			for (int i = 0, size = symbols.size(); i < size; i++) {
				symbols.get(i).applyDefaults();
			}
		}
	}

	/**
	 * Uses the same two fields as equals and leaves out the pools, so two snapshots with equal
	 * content but different pool sizes are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + safeHashCode(mdReqID);
		result = prime * result + safeHashCode(symbols);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if ((obj == null) || (getClass() != obj.getClass())) return false;
		MibeVoMarketDataSnapshot other = (MibeVoMarketDataSnapshot) obj;
		return Objects.equals(mdReqID, other.mdReqID)
			   && Objects.equals(symbols, other.symbols);
	}

	/**
	 * An inner class, so addEntry and reset work on the owning snapshot's entry pool; an instance
	 * can only be made through a snapshot.
	 */
	public class MarketDataSymbol {

		private String symbol;
		private FixDeltaType deltaType;
		private FixATMType atmType;
		private String deltaCurrency;
		private String premiumCurrency;
		private List<MarketDataEntry> entries;

		public String getSymbol()
		{
			return symbol;
		}

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		public FixDeltaType getDeltaType()
		{
			return deltaType;
		}

		public void setDeltaType(FixDeltaType deltaType) {
			this.deltaType = deltaType;
		}

		public FixATMType getATMType() {
			return atmType;
		}

		public void setAtmType(FixATMType atmType) {
			this.atmType = atmType;
		}

		public String getDeltaCurrency() {
			return deltaCurrency;
		}

		public void setDeltaCurrency(String deltaCurrency) {
			this.deltaCurrency = deltaCurrency;
		}

		public String getPremiumCurrency() {
			return premiumCurrency;
		}

		public void setPremiumCurrency(String premiumCurrency) {
			this.premiumCurrency = premiumCurrency;
		}

		public int getNoMDEntryTypes() {
			return entries == null ? 0 : entries.size();
		}

		public MarketDataEntry getEntry(int index) {
			return entries.get(index);
		}

		/**
		 * Takes a pooled entry when one is left; the entries list is created on first use.
		 */
		public MarketDataEntry addEntry() {
			MarketDataEntry entry = acquireMarketDataEntry();
			initEntries();
			entries.add(entry);
			return entry;
		}

		/**
		 * Entries go back to the owning snapshot's pool and the list is only cleared, so a reused
		 * symbol keeps its empty list.
		 */
		private void reset() {
			symbol = null;
			deltaType = null;
			atmType = null;
			deltaCurrency = null;
			premiumCurrency = null;
			if (entries != null) {
				for (int i = 0, size = entries.size(); i < size; i++) {
					MarketDataEntry entry = entries.get(i);
					entry.reset();
					returnToPool(entry);
				}
				entries.clear();
			}
		}

		/**
		 * Only null fields are filled, so explicitly set ATM and delta types are kept; entries are
		 * then visited in order.
		 */
		private void applyDefaults() {
			if (atmType == null) {
				atmType = FixATMType.ATMDNS;
			}
			if (deltaType == null) {
				deltaType = FixDeltaType.SPOT;
			}
			if (entries != null) {
				for (int i = 0, size = entries.size(); i < size; i++) {
					entries.get(i).applyDefaults();
				}
			}
		}

		private void initEntries() {
			if (entries == null) {
				entries = Lists.newArrayList();
			}
		}

		/**
		 * Covers the same six fields as equals, so equal symbols hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + safeHashCode(atmType);
			result = prime * result + safeHashCode(deltaCurrency);
			result = prime * result + safeHashCode(deltaType);
			result = prime * result + safeHashCode(entries);
			result = prime * result + safeHashCode(premiumCurrency);
			result = prime * result + safeHashCode(symbol);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if ((obj == null) || (getClass() != obj.getClass())) return false;
			MarketDataSymbol other = (MarketDataSymbol) obj;
			return Objects.equals(atmType, other.atmType)
				   && Objects.equals(deltaCurrency, other.deltaCurrency)
				   && Objects.equals(deltaType, other.deltaType)
				   && Objects.equals(premiumCurrency, other.premiumCurrency)
				   && Objects.equals(symbol, other.symbol)
				   && Objects.equals(entries, other.entries);
		}
	}

	/**
	 * reset keeps the price and date objects and marks them NaN or invalid instead of nulling
	 * them, so later setters can write into them.
	 */
	public class MarketDataEntry {

		private FixMDEntryType type;
		private FXAPrice price;
		private DiscreteDate maturityDate;
		private String tenorValue;
		private FixSecurityType securityType;
		private FXAPrice priceDelta;

		public FixMDEntryType getType() {
			return type;
		}

		public void setType(FixMDEntryType type) {
			this.type = type;
		}

		/**
		 * Returns the held object itself, or null when it is missing or NaN.
		 */
		public FXAPrice getPrice() {
			return validPrice(price);
		}

		/**
		 * A null or NaN argument marks the held price NaN rather than storing null; a valid one
		 * goes to FXAPrice.copyToOrClone together with the held price.
		 */
		public void setPrice(FXAPrice price) {
			this.price = copyPrice(price, this.price);
		}

		/**
		 * A later setMaturityDate writes into this same object when one is held, so a returned
		 * date can change under the caller.
		 */
		public DiscreteDate getMaturityDate() {
			return validDate(maturityDate);
		}

		public void setMaturityDate(DiscreteDate maturityDate) {
			this.maturityDate = copyDate(maturityDate, this.maturityDate);
		}

		public String getTenorValue() {
			return tenorValue;
		}

		public void setTenorValue(String tenorValue) {
			this.tenorValue = tenorValue;
		}

		public FixSecurityType getSecurityType() {
			return securityType;
		}

		public void setSecurityType(FixSecurityType securityType) {
			this.securityType = securityType;
		}

		public FXAPrice getPriceDelta() {
			return validPrice(priceDelta);
		}

		public void setPriceDelta(FXAPrice priceDelta) {
			this.priceDelta = copyPrice(priceDelta, this.priceDelta);
		}

		private void reset() {
			type = null;
			setNaN(price);
			setInvalid(maturityDate);
			tenorValue = null;
			securityType = null;
			setNaN(priceDelta);
		}

		/**
		 * Sets nothing; MarketDataSymbol.applyDefaults calls it for each entry.
		 */
		private void applyDefaults() {
		}

		/**
		 * Hashes through the getters, so a NaN price and a null price both count as 0, matching
		 * equals, which also compares through the getters.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + safeHashCode(getMaturityDate());
			result = prime * result + safeHashCode(getPrice());
			result = prime * result + safeHashCode(getPriceDelta());
			result = prime * result + safeHashCode(securityType);
			result = prime * result + safeHashCode(tenorValue);
			result = prime * result + safeHashCode(type);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if ((obj == null) || (getClass() != obj.getClass())) return false;
			MarketDataEntry other = (MarketDataEntry) obj;
			return Objects.equals(getMaturityDate(), other.getMaturityDate())
				   && Objects.equals(getPrice(), other.getPrice())
				   && Objects.equals(getPriceDelta(), other.getPriceDelta())
				   && Objects.equals(securityType, other.securityType)
				   && Objects.equals(tenorValue, other.tenorValue)
				   && Objects.equals(type, other.type);
		}
	}

	private static int safeHashCode(Object object) {
		return object == null ? 0 : object.hashCode();
	}

	/**
	 * Maps a null or NaN price to null so callers see one form for "unset".
	 */
	private static FXAPrice validPrice(FXAPrice price) {
		return isValid(price) ? price : null;
	}

	private static DiscreteDate validDate(DiscreteDate date) {
		return isValid(date) ? date : null;
	}

	private static boolean isValid(FXAPrice price) {
		return price != null && !price.isNaN();
	}

	private static boolean isValid(DiscreteDate date) {
		return date != null && date.isValid();
	}

	private static FXAPrice setNaN(FXAPrice price) {
		if (price != null) {
			price.setNaN();
		}
		return price;
	}

	// Invalidates the date in place by winding its day count back to zero
	private static DiscreteDate setInvalid(DiscreteDate date) {
		// A null or already invalid date is returned unchanged.
		if (date != null && date.isValid()) {
			date.decrementInPlace(date.getDayCount());
		}
		return date;
	}

	/**
	 * Returns the object the field should hold next; with an invalid source and no held price this
	 * is null.
	 */
	private static FXAPrice copyPrice(FXAPrice priceToCopy, FXAPrice priceToModify) {
		if (!isValid(priceToCopy)) {
			return setNaN(priceToModify);
		}
		return FXAPrice.copyToOrClone(priceToCopy, priceToModify);
	}

	/**
	 * With a valid source and no held date, a new copy is made; with a held date, it is
	 * overwritten in place via set. An invalid source invalidates the held date, or leaves null as
	 * null.
	 */
	private static DiscreteDate copyDate(DiscreteDate dateToCopy, DiscreteDate dateToModify) {
		if (!isValid(dateToCopy)) {
			return setInvalid(dateToModify);
		}
		if (dateToModify == null) {
			return new DiscreteDate(dateToCopy);
		}
		dateToModify.set(dateToCopy);
		return dateToModify;
	}
}
