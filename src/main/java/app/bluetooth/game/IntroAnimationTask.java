package app.bluetooth.game;

/**
 * Ring start phases drop as i grows: i=0 gives 0.9/6 = 0.15, i=1 about 0.0083, i=5 about -0.558.
 */
public class IntroAnimationTask implements Runnable
{
	public final GameScreen owner;
	
	
	public IntroAnimationTask(GameScreen owner)
	{
		this.owner = owner;
	}
	
	
	@Override
	public void run()
	{
		GameScreen.GameRenderer renderer = owner.renderer;
		
        // Must run before the flags and sprites below are set, or it would wipe them.
        renderer.resetState();

        //Set flag
        renderer.isHosting = true;

        //Set animation time
        renderer.startTime = System.currentTimeMillis();

        //Dim create button
        renderer.createButton.tint[3] = 0.4f;

        //Save start time of every ring
        for (int i = 0; i < 6; ++i) renderer.ringPhases[i] = ((i + 6) * 0.15f - i) / 6.0f;

        //Calculate lower-left image position
        renderer.center = new float[] {-1 + Math.max(renderer.buttonWidth, renderer.youTexture.width) / 2.0f + 0.02f, -0.675f * renderer.buttonSize};

        //Initialize device images
        renderer.youLabel = renderer.new Sprite(renderer.youTexture, new float[] {renderer.center[0], renderer.center[1] - renderer.youTexture.height * 0.55f}, new float[] { 1.0f, 1.0f });
        // The icons sit above and below center. Its x is -1 plus half of max(buttonWidth, width)
        // plus 0.02. For example, a max of 0.4 gives -0.78.
        renderer.faceIcon = renderer.new Sprite(renderer.faceTexture, new float[] {renderer.center[0], renderer.center[1] + renderer.faceHeight * 0.55f}, new float[] {1.0f, 1.0f});
	}
}
