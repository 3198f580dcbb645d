/*
 * Runs on the GL thread after StatsResetDialog has dropped the statistics table, and resets the
 * renderer's statistics to match. It zeroes the three five-element counters, releases the fifteen
 * statistic textures and rebuilds them with createStatTextures. Only then does it set the
 * activity's resumed flag.
 */
package app.ui;

import app.graphics.gl.Colors;
import com.altelix.bhearts.GameActivity;

public class StatsResetTask implements Runnable
{
	public final GameActivity activity;

	public StatsResetTask(final GameActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void run()
	{
		this.activity.renderer.tint = Colors.translucentWhite;

		// Fresh zeroed arrays, one per difficulty, are in place before createStatTextures runs
		// below.
		this.activity.renderer.easyStats = new int[]{0, 0, 0, 0, 0};
		this.activity.renderer.mediumStats = new int[]{0, 0, 0, 0, 0};
		this.activity.renderer.hardStats = new int[]{0, 0, 0, 0, 0};

		// Old textures are released first so that createStatTextures replaces them rather than
		// adding new ones alongside.
		this.activity.renderer.releaseTexture(this.activity.renderer.easyWinsTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.easyDrawsTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.easyLossesTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.easyGamesTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.easyRateTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.mediumWinsTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.mediumDrawsTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.mediumLossesTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.mediumGamesTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.mediumRateTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.hardWinsTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.hardDrawsTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.hardLossesTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.hardGamesTexture);
		this.activity.renderer.releaseTexture(this.activity.renderer.hardRateTexture);

		this.activity.renderer.createStatTextures();

		// Set last, after the textures exist again; the dialog's cancel paths set this flag
		// directly instead.
		this.activity.resumed = true;
	}
}
