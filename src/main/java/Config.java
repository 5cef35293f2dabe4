/**
 * One lancer of EnemyManager2's units: its place, state, health and move pattern, read and written
 * directly, with no checks of its own.
 */
class Config {
  
  public int frame;
  public int lastDamage;
  public int health;
  public int speed;
  public int facing;
  public int y;
  public int patternStep;
  public int maxHealth;
  
  public int returnDir;
  public boolean stateDone;
  public boolean placed;
  public boolean active;
  public boolean attackLanded;
  
  public int stateDuration;
  public int stateTimer;
  public int state;
  public int pattern[];
  public int dropType;
  public int x;
  public int damage;
  public int slot;
  public int level;
  public int knockback;
  public int delay;
}
