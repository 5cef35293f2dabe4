class GameState {

	public int soundOn;
	public int stageIndex;
	public int score;
	public int lives;
	public int timer;
	public int bestScore;
	public int level;
	public int tickCount;
	public int pauseFlag;
	public int menuIndex;
	public int musicOn;
	public int volumeLevel;
	public int frameIndex;
	public boolean gameOver;
	public int highScore;
	public boolean paused;
	public int sceneIndex;
	public int unlockedStages[];
	public int speed;
	public int maxSpeed;
	public boolean loaded;
	public int coins;
	public boolean dirty;
	public boolean suspended;
	public int rotation;
}
