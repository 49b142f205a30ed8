package net.midaro.cmc.gui.model;

import javax.swing.DefaultComboBoxModel;

import net.midaro.cmc.controller.GuiController;
import net.midaro.cmc.domain.details.Currency;

/**
 * Combo box model holding the currency codes of the current project, in the order of its
 * currency list. A new model is built whenever that list changes.
 */
public class CurrenciesModel extends DefaultComboBoxModel<String> {

	private static final long serialVersionUID = -3208553402396170766L;

	public CurrenciesModel() {
		// Reads the project current when the model is built and does not follow later changes. A
		// project without currencies gives an empty model.
		for (Currency currency : GuiController.getProject().getGenericSettings().getCurrencies()) {
			addElement(currency.getCurrencyCode());
		}
	}
}
