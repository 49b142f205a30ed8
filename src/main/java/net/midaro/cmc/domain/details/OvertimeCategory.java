/*
 * Keeps a category's overtime supplements, each pairing hours with a percentage, and uses the
 * percentage as the lookup key. setOvertimeValue updates the hours of the first supplement with
 * that percentage or appends a new one. getOvertimeValue reads the hours back and returns zero
 * when nothing matches. clone copies each supplement into a new category with the same id.
 */
package net.midaro.cmc.domain.details;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OvertimeCategory extends GenericIdClass{
	private static final long serialVersionUID = 6474776933536594901L;
	private List<OvertimeSupplement> overtimeSupplements; //Default Zulagen mit korrespondierenden Stunden

	public OvertimeCategory(){
	}

	public OvertimeCategory(BigInteger id, List<OvertimeSupplement>overtimeSupplements){
		super.setId(id);
		this.overtimeSupplements=overtimeSupplements;
	}

	@Override
	public OvertimeCategory clone() {
		List<OvertimeSupplement>clonedSupplements=new ArrayList<OvertimeSupplement>();
		if(overtimeSupplements!=null){
			for(OvertimeSupplement s:overtimeSupplements){
				clonedSupplements.add(s.clone());
			}
		}
		return new OvertimeCategory(this.getId(), clonedSupplements);
	}

	public void setOvertimeValue(int percentage, BigDecimal value) {
		if(overtimeSupplements==null) overtimeSupplements = new LinkedList<OvertimeSupplement>();
		for (OvertimeSupplement os: overtimeSupplements){
			// Matching uses BigDecimal.equals, which also compares scale: valueOf(25) matches a
			// stored 25 but not 25.0. A null percentage reads as 0 and so matches 0.
			if(os.getPercentage().equals(BigDecimal.valueOf(percentage))){
				os.setHours(value);
				return;
			}
		}
		overtimeSupplements.add(new OvertimeSupplement(value,BigDecimal.valueOf(percentage)));

	}

	public BigDecimal getOvertimeValue(int percentage){
		if(overtimeSupplements==null)
			return BigDecimal.ZERO;
		for (OvertimeSupplement os: overtimeSupplements){
			if(os.getPercentage().equals(BigDecimal.valueOf(percentage))){
				return os.getHours();
			}
		}
		return BigDecimal.ZERO;
	}

	public List<OvertimeSupplement> getOvertimeSupplements() {
		return overtimeSupplements;
	}

	public void setOvertimeSupplements(List<OvertimeSupplement>overtimeSupplements) {
		this.overtimeSupplements = overtimeSupplements;
	}

	public void addOvertimeSupplement(OvertimeSupplement additional){
		if(overtimeSupplements==null) overtimeSupplements=new LinkedList<OvertimeSupplement>();
		overtimeSupplements.add(additional);
	}
}
