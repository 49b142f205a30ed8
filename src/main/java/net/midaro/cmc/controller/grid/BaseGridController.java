/*
 * Supplies a default per-row field-info table for grid controllers. It holds one inner vector per
 * entry from the subclass's getEntries, each containing only the entry's field info stored under
 * the key "entry".
 */
package net.midaro.cmc.controller.grid;

import java.util.List;
import java.util.Vector;

import net.midaro.cmc.domain.CalculationEntry;
import net.midaro.cmc.domain.CalculationInterface;
import net.midaro.cmc.domain.details.FieldInfo;

public abstract class BaseGridController implements GridController {
	@Override
	public abstract List<CalculationEntry> getEntries(CalculationInterface group);

	@Override
	public Vector<Vector<FieldInfo>> getFieldInfos(CalculationInterface group)
	{
		Vector<Vector<FieldInfo>> fieldInfos = new Vector<Vector<FieldInfo>>();
		// Row order follows getEntries, so row indices here line up with grid rows built from the
		// same list.
		for (CalculationEntry entry : getEntries(group)) {
			Vector<FieldInfo> rowInfo = new Vector<FieldInfo>();
			FieldInfo info = entry.getFieldInfo("entry");
			rowInfo.add(info);
			fieldInfos.add(rowInfo);
		}
		return fieldInfos;
	}

}
