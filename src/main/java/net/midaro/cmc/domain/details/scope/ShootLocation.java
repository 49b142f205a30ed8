/*
 * Records one shoot location: name, city, country and service company, plus BigDecimal figures for
 * prep, shoot, down, travel and off time, with crew and overtime variants for prep and shoot.
 * clone makes a field-by-field copy, and updateFrom merges another location into this one.
 */
package net.midaro.cmc.domain.details.scope;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShootLocation implements Serializable {
	
	private static final long serialVersionUID = 8765433329490372892L;
	
	private String name;
	private String city;
	private String country;
	private String serviceCompany;
	
	private BigDecimal prep;
	private BigDecimal prepCrew;
	private BigDecimal prepOvertime;
	
	private BigDecimal shoot;
	private BigDecimal shootCrew;
	private BigDecimal shootOvertime;
	
	private BigDecimal downDays;
	private BigDecimal travelDays;
	private BigDecimal offTime;
	
	public BigDecimal getTravelDays() {
		return travelDays;
	}
	public void setTravelDays(BigDecimal travelDays) {
		this.travelDays = travelDays;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getServiceCompany() {
		return serviceCompany;
	}
	public void setServiceCompany(String serviceCompany) {
		this.serviceCompany = serviceCompany;
	}
	public BigDecimal getPrep() {
		return prep;
	}
	public void setPrep(BigDecimal prep) {
		this.prep = prep;
	}
	public BigDecimal getPrepCrew() {
		return prepCrew;
	}
	public void setPrepCrew(BigDecimal prepCrew) {
		this.prepCrew = prepCrew;
	}
	public BigDecimal getPrepOvertime() {
		return prepOvertime;
	}
	public void setPrepOvertime(BigDecimal prepOvertime) {
		this.prepOvertime = prepOvertime;
	}
	public BigDecimal getShoot() {
		return shoot;
	}
	public void setShoot(BigDecimal shoot) {
		this.shoot = shoot;
	}
	public BigDecimal getShootCrew() {
		return shootCrew;
	}
	public void setShootCrew(BigDecimal shootCrew) {
		this.shootCrew = shootCrew;
	}
	public BigDecimal getShootOvertime() {
		return shootOvertime;
	}
	public void setShootOvertime(BigDecimal shootOvertime) {
		this.shootOvertime = shootOvertime;
	}
	public BigDecimal getDownDays() {
		return downDays;
	}
	public void setDownDays(BigDecimal downDays) {
		this.downDays = downDays;
	}
	public BigDecimal getOffTime() {
		return offTime;
	}
	public void setOffTime(BigDecimal offTime) {
		this.offTime = offTime;
	}

	/**
	 * The copy shares the same String and BigDecimal instances. Both types are immutable, so
	 * setting a field on one copy never shows in the other.
	 */
	public ShootLocation clone() {
		var clone = new ShootLocation();
		clone.name = name;
		clone.city = city;
		clone.country = country;
		clone.serviceCompany = serviceCompany;
		
		clone.prep = prep;
		clone.prepCrew = prepCrew;
		clone.prepOvertime = prepOvertime;
		
		clone.shoot = shoot;
		clone.shootCrew = shootCrew;
		clone.shootOvertime = shootOvertime;
		
		clone.downDays = downDays;
		clone.travelDays = travelDays;
		clone.offTime = offTime;
			
		return clone;
	}
	
	/**
	 * City, country and service company take the source value only where this one is null, so
	 * values already set here win, and name is never touched. Every numeric field is overwritten,
	 * even with null. Example: this has city "A" and prep 2, the source has city "B" and prep
	 * null; afterwards city stays "A" and prep is null. A null source throws NullPointerException.
	 */
	public void updateFrom(ShootLocation source) {
		if(this.city == null) this.city = source.city;
		if(this.country == null) this.country = source.country;
		if(this.serviceCompany == null) this.serviceCompany = source.serviceCompany;
		this.prep = source.prep;
		this.prepCrew = source.prepCrew;
		this.prepOvertime = source.prepOvertime;
		this.shoot = source.shoot;
		this.shootCrew = source.shootCrew;
		this.shootOvertime = source.shootOvertime;
		this.downDays = source.downDays;
		this.travelDays = source.travelDays;
		this.offTime = source.offTime;
	}
}
