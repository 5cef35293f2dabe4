/*
 * Plays MIDI sounds numbered by index from "/sound/<index>.mid", with one lazily created Player
 * per index. play() prepares the sound on the caller's thread. signal() or playLooped() then wake
 * run(), which starts it once or in an endless loop at a volume of volumeLevel*15. A volume level
 * of 0 blocks both preparing and starting.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class SoundPlayer implements Runnable 
{
	
	VolumeControl volumeControl;
  boolean  volumeChanged;
  byte[]   soundData;
  private Thread playerThread; 
  private Object lock;
  private final String mediaType = "mmf";
  private boolean running;
  public  boolean pending;
  /**
   * -1 means no sound is selected.
   */
  public  int     currentIndex = -1;
  private boolean looping;
  public  int     stopVolume;
  public  int     currentVolume;
  private int     baseVolume;
  GameCanvas game;
  Player   [] players = new Player[39];
  
  
  public SoundPlayer(GameCanvas g) 
  	{
  		game = g;
  		lock      = new Object();
    		running = true;
    		pending = false;
    		currentIndex   = -1;
    		looping = false;
  	}
  
  void createPlayer(int index) {
		try {
			String fileName = "/sound/"+ index;
			players[index]  = Manager.createPlayer(getClass().getResourceAsStream(fileName + ".mid"), "audio/midi");
			
		} catch(Exception e) {
			
		}
	}
  
  public void play(String fName, int index) 
  	{
		try {
			// Asking for the sound already selected does nothing, so it is not restarted.
			if(currentIndex == index || game.volumeLevel == 0)
			{
				return;
			}
			stop();
			currentIndex = index;
			if(players[index] == null) {
				createPlayer(index);
			}
			String fileName = "/sound/"+ index;
			if(index == 15 || index == 36 || index == 38) {
				
				players[index].realize();
				players[index].prefetch();
			} else {
				players[index].realize();
				players[index].prefetch();
			}
			Object o = null;
			
		} catch(Exception e) {
		e.printStackTrace();
		}
	}
  
  
	public void run() {
	  while(running) 
	  {
		try {
		  synchronized(lock) {
		  	// Sleeps until pending is set; the 100-second timeout only re-checks the flag.
		  	while(!pending) {
		  		lock.wait(100000);
		  	}
		  }
		  synchronized(this) {
			  pending = false;
			  if(!(game.volumeLevel == 0))
			  {
			  if(looping) {
				if(players != null) {
					volumeControl = (VolumeControl)((Controllable)players[currentIndex]).getControl("VolumeControl");
					if(volumeControl != null) volumeControl.setLevel(game.volumeLevel * 15);
					// A loop count of -1 repeats the sound until stop().
					players[currentIndex].setLoopCount(-1);
					players[currentIndex].prefetch();
					players[currentIndex].start();
					
				}
			  } else {
					  if(players != null) {
						volumeControl = (VolumeControl)((Controllable)players[currentIndex]).getControl("VolumeControl");
						if(volumeControl != null) volumeControl.setLevel(game.volumeLevel * 15);
						players[currentIndex].setLoopCount(1);
						players[currentIndex].prefetch();
						players[currentIndex].start();
					  }
					}
			  }
			  }
		} catch(Exception e) {
			e.printStackTrace();
	  	}
	  }
	}
	
	public void signal() {
		pending = true;
		synchronized(lock) {
			lock.notify();
		}
	}
	
	public void playLooped() {
		pending = true;
		looping = true;
		synchronized(lock) {
			lock.notify();
		}
	}
	
	public void stop() {
		try {
			// Clearing looping here makes the next signal() play once unless playLooped() is
			// called again.
			pending = false;
			looping = false;
			if(players[currentIndex] != null) players[currentIndex].stop();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void release() {
		try {
			stop();
			if(players[currentIndex] != null) {
				players[currentIndex].close();
				players[currentIndex] = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void applyVolume()
	{
	try {
		
        // Level 5 takes stopVolume; other levels scale baseVolume. For example, a level of 3 gives
        // baseVolume*3.
        if (game.volumeLevel == 5) {
            currentVolume = stopVolume;
              
        } else {
            currentVolume = baseVolume * game.volumeLevel;
        }   
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
