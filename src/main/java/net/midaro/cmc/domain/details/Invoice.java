package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.math.BigDecimal;

import net.midaro.cmc.domain.CalculationProject;

/**
 * An invoice against the ordered budget of a project. The dates are kept as entered. An invoice
 * without a paid date is still due.
 */
public class Invoice implements Serializable {
	private static final long serialVersionUID = -1840268617934076538L;
	private CalculationProject project;
	private String number;
	/**
	 * All dates are plain strings. They are neither parsed nor checked here.
	 */
	private String date;
	/**
	 * Starts at zero rather than null, so summing invoices needs no null check.
	 */
	private BigDecimal amount = BigDecimal.ZERO;
	private String dateDue;
	private String datePaid;

	public void setProject(CalculationProject project) {
		this.project = project;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getDateDue() {
		return dateDue;
	}

	public void setDateDue(String dateDue) {
		this.dateDue = dateDue;
	}

	/**
	 * Null while the invoice is unpaid.
	 */
	public String getDatePaid() {
		return datePaid;
	}

	/**
	 * An empty text clears the paid date.
	 */
	public void setDatePaid(String datePaid) {
		// Both null and "" give null, so getDatePaid() never returns an empty text.
		this.datePaid = (datePaid == null || datePaid.length() == 0) ? null : datePaid;
	}
}
