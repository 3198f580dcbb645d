/*
 * On each text change, sets the owner's renderer button tint to white when the field holds
 * non-whitespace text and to translucent white otherwise.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.graphics.gl.Colors;
import com.altelix.bhearts.NameSettingsActivity;

public class InputTextWatcher implements TextWatcher
{
	public final NameSettingsActivity owner;

	public InputTextWatcher(final NameSettingsActivity owner)
	{
		this.owner = owner;
	}


	@Override
	public void afterTextChanged(final Editable s) {}


	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}


	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
	{
		// Trimming makes whitespace-only input count as empty.
		if (s.toString().trim().length() > 0)
		{
			this.owner.renderer.buttonTint = Colors.white;
		}
		else
		{
			this.owner.renderer.buttonTint = Colors.translucentWhite;
		}
	}
}
