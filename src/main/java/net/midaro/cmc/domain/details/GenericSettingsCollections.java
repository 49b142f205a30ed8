/*
 * Groups the agency commission, overtime category and payroll category lists that GenericSettings
 * keeps once as local and once as abroad collections, and copies them for GenericSettings.clone.
 * Each list is copied element by element with the element's own clone, and a null list in the
 * source becomes an empty list in the copy.
 */
package net.midaro.cmc.domain.details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GenericSettingsCollections implements Serializable {
	private static final long serialVersionUID = -9067693180463753995L;
	private List<AgencyCommission> agencyCommissions;
	private List<OvertimeCategory> overtimeCategories;
	private List<PayrollCategory> payrollCategories;
	
	@Override
	public GenericSettingsCollections clone(){
		GenericSettingsCollections result=new GenericSettingsCollections();
		
		// Each copy is an ArrayList whatever list type the source holds, and it keeps the source
		// order.
		result.agencyCommissions=new ArrayList<AgencyCommission>();
		if(agencyCommissions!=null){
			for(AgencyCommission a:agencyCommissions){
				result.agencyCommissions.add(a.clone());
			}
		}

		result.overtimeCategories=new ArrayList<OvertimeCategory>();
		if(overtimeCategories!=null){
			for(OvertimeCategory o:overtimeCategories){
				result.overtimeCategories.add(o.clone());
			}
		}
		
		result.payrollCategories=new ArrayList<PayrollCategory>();
		if(payrollCategories!=null){
			for(PayrollCategory p:payrollCategories){
				result.payrollCategories.add(p.clone());
			}
		}
		return result;
	}

	public List<AgencyCommission> getAgencyCommissions() {
		return agencyCommissions;
	}
	public void setAgencyCommissions(List<AgencyCommission> agencyCommissions) {
		this.agencyCommissions = agencyCommissions;
	}
	public List<OvertimeCategory> getOvertimeCategories() {
		return overtimeCategories;
	}
	public void setOvertimeCategories(List<OvertimeCategory> overtimeCategories) {
		this.overtimeCategories = overtimeCategories;
	}
	public List<PayrollCategory> getPayrollCategories() {
		return payrollCategories;
	}
	public void setPayrollCategories(List<PayrollCategory> payrollCategories) {
		this.payrollCategories = payrollCategories;
	}

}
