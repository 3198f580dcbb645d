package app.bluetooth.game;

/**
 * Mirror of the intro setup, on the right side with searching on.
 */
public class OutroAnimationTask implements Runnable
{
	public final GameScreen owner;
	
	
	public OutroAnimationTask(GameScreen owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void run()
	{
		GameScreen.GameRenderer renderer = owner.renderer;
		
        // Reset comes first so the state set below survives.
        renderer.resetState();

        //Set flag
        renderer.isSearching = true;

        //Set animation time
        renderer.searchStartTime = System.currentTimeMillis();

        //Dim join button
        renderer.joinButton.tint[3] = 0.4f;

        //Calculate lower-right image position
        renderer.center = new float[] {1 - Math.max(renderer.buttonWidth, renderer.youTexture.width) / 2.0f - 0.02f, -0.675f * renderer.buttonSize};

        //Initialize device images
        renderer.youLabel = renderer.new Sprite(renderer.youTexture, new float[] {renderer.center[0], renderer.center[1] - renderer.youTexture.height * 0.55f}, new float[] {1.0f, 1.0f});
        // x mirrors the intro: 1 minus half of max(buttonWidth, width) minus 0.02. For example, a
        // max of 0.4 gives 0.78.
        renderer.faceIcon = renderer.new Sprite(renderer.faceTexture, new float[] {renderer.center[0], renderer.center[1] + renderer.faceHeight * 0.55f}, new float[] {1.0f, 1.0f});
	}
}
