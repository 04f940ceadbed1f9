/*
 * Holds the player's plane as static fields shared by every instance, so one set of position,
 * weapon, fuel and armor values exists at a time. resetLevel must run before play, since it loads
 * the chosen plane's sprite and sets its speed, damage, firing rate, hit box, armor and bombs.
 * Each frame the ship-moving update spends fuel, fires bombs and bursts, moves player bullets and
 * then the plane, and the collision update checks enemy bullets and bodies against the plane.
 * render draws shots, shadow, plane and the bottom HUD. Positions are fixed point with 8
 * fractional bits: posY counts upward, so screen y is 220 - (posY>>8), and x pixels are scaled by
 * 176/256.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerPlane
{
	public static byte planeType = 0;
	
	/**
	 * 40*128 = 5120, which is 20 px and screen y 200; this is also the lowest value moveVertical
	 * allows.
	 */
	public static int posY = 40 * 128;
	/**
	 * 52992>>8 = 207 px, so the plane can climb to screen y 13.
	 */
	public static int maxY = 52992;
	
	public static int moveY = 0;
	
	public static int speedX = 1 * 512;
	public static int damage;
	public static byte fireInterval;

	public static int bonus = 3 * 512;
	
	public static int posX = 0;
	/**
	 * 64000>>8 = 250 px, drawn at (250*176)>>8 = 171 on screen.
	 */
	public static int maxX = 64000;
	
	public static int frameOffset = 0;
	
	public static int speedY = 1 * 512;
	public static int tilt = 0;
	
	public static int shake = 0;
	
	public static int scaleA = 1 * 1024;
	public static int scaleB = 1 * 1024;
	
	public static int scaleC = 1 * 1024;
	public static int scaleD = 1 * 1024;
	
	public static byte burst;
	public static int moveX = 0;
	/**
	 * Counts down one step per frame while firing; a shot goes out whenever it is a multiple of
	 * fireInterval.
	 */
	public static byte shotTimer;
	
	public static int bombFlag;
	/**
	 * Rises by one per frame to 100; triggerBomb needs the full 100.
	 */
	public static int charge;
	
	static BulletManager shots = new BulletManager();
	
	public static Sprite planeSprite = new Sprite();
	public static Sprite shadowSprite = new Sprite();
	
	static byte maxArmor;
	public static int equipment;
	
	public static Image gradeImage;
	public static Image guiImage;
	
	public static Image buffer;
	
	public static int fuel;
	public static int spare = 1 * 2048;
	
	public static int ammo;
	public static byte armor;
	
	public static int ammoCost;
	public static int fuelUse;
	
	public static int bombs;
	
	public static int hitWidth;
	public static int hitHeight;
	
	public PlayerPlane(String planeFilename)
		{
		// The sprites are static, so building a second PlayerPlane reloads the same shared
		// sprites.
		planeSprite.load(planeFilename,1 * 32,32, 1,0,0);
		shadowSprite.load("/plane1shad.png",16, 16, 1,0,0);
		
		try
			{
			gradeImage = Image.createImage("/grade.png");
			guiImage = Image.createImage("/gui.png");
			
			buffer = Image.createImage(56,10);
			}catch(Exception e) { System.err.println("CPlayer()"+e.getMessage()); }
		}
	
	public void update(EnemyManager e,ExplosionManager ex)
		{
		// Player shots are tested first, then enemy bullets, then enemy bodies.
		shots.collideWithEnemies(e, ex);
		
		for(int i=0;i<BulletManager.maxBullets;i++)
			if(e.bullets.type[i] >= 0)
				if((Math.abs((e.bullets.xPos[i]>>8)-(posX>>8)) < hitWidth) && (Math.abs((e.bullets.yPos[i]>>8)-(220-(posY>>8))) < hitHeight))
					{
					// The hit is scaled by (1 + difficulty): damage 5 with difficulty 1 costs 10. While invincible
					// only damageTaken grows.
					if (e.bullets.damage[i]+(e.bullets.damage[i]*Globals.difficulty)>0) {
						if (!Globals.invincible) armor -= e.bullets.damage[i]+(e.bullets.damage[i]*Globals.difficulty);
						Globals.damageTaken+=e.bullets.damage[i]+(e.bullets.damage[i]*Globals.difficulty);
					}
					
					if (Globals.soundOn) Globals.soundPlayer.restartExplosionSound();
					
					// The bullet loses its own damage unscaled; once at or below zero it explodes
					// and its slot is freed with -1.
					e.bullets.hitPoints[i] -= e.bullets.damage[i];
					if (e.bullets.hitPoints[i] <= 0)
						{
						ex.spawn(e.bullets.xPos[i]>>8,e.bullets.yPos[i]>>8,0,false);
						e.bullets.type[i] = -1;
						}
					// Only the first bullet found can hurt the plane each frame.
					break;
					}
		
		for(int i=0;i<e.enemyCount;i++)
			if(e.enemyType[i] >= 0)
				if((e.typeFlags[e.enemyType[i]] & (1 << 0)) == 0 && (Math.abs((e.enemyX[i]>>8)-(posX>>8)) < e.halfWidth[i]+(hitWidth>>1)) && (Math.abs((e.enemyY[i]>>8)-(220-(posY>>8))) < e.halfHeight[i]+(hitHeight>>1)))
					{

					// Armor below the scaled health absorbs only what it has. Otherwise armor pays
					// the scaled health, e.g. health 2 at difficulty 1 costs 4, so armor 6 drops
					// to 2.
					if (armor < e.enemyHealth[i]+(e.enemyHealth[i]*Globals.difficulty)) {
						e.enemyHealth[i] -= armor;
						if (!Globals.invincible) armor = 0;
					} else {
						
						if (e.enemyHealth[i]+(e.enemyHealth[i]*Globals.difficulty) > 0) {
							if (!Globals.invincible) armor -= e.enemyHealth[i]+(e.enemyHealth[i]*Globals.difficulty);
							Globals.damageTaken += e.enemyHealth[i]+(e.enemyHealth[i]*Globals.difficulty);
						}
						e.enemyHealth[i] = 0;
					}
					// At most one enemy collision is handled per frame.
					break;
					}
		}
	
	public void render(Graphics g, int y) //Render the plane
		{
		shots.drawBullets(g,y);
		
		// The shadow sits 12 px right and 20 px below the plane and uses the same tilt frame.
		shadowSprite.drawFrame(g,(((posX>>8)*176)>>8)+12,(220-(posY>>8)+20),2+frameOffset);
		
		
		// Plane type 2 always shows frame 0; the others show frame 2 + frameOffset, 0 to 4, with 2
		// as level flight.
		if (planeType == 2) planeSprite.drawFrame(g,((posX>>8)*176)>>8,(220-(posY>>8)),0);
		else planeSprite.drawFrame(g,((posX>>8)*176)>>8,(220-(posY>>8)),2+frameOffset);
		
		
									
		// One icon per point of armor, stepping 5 px left from x = 58; bombs run along the top
		// row.
		for (int i=0;i<armor;i++) g.drawRegion(gradeImage,0,0,10,9,0,58-i*5,211,0);
		for (int i=0;i<bombs;i++) g.drawRegion(gradeImage,30,0,10,9,0,i*8,2,0);
		
		g.drawImage(guiImage,88,220,Graphics.BOTTOM | Graphics.HCENTER);
		
		
		// The 14 narrow segments run from x = 110 in 4 px steps.
		for (int i=0;i<14;i++) g.drawRegion(gradeImage,12,0,4,9,0,110+i*4,220, Graphics.BOTTOM | Graphics.HCENTER);
		
		// The fuel marker runs from x = 72 when empty to 72 + 32 = 104 at the full 100000; this
		// first line uses whatever color was set before.
		g.drawLine(72 + ((fuel*32)/100000),220,72 + ((fuel*32)/100000),218);
		g.setColor(11141120);
		g.drawLine(73 + ((fuel*32)/100000),212,73 + ((fuel*32)/100000),218);
		g.drawLine(71 + ((fuel*32)/100000),212,71 + ((fuel*32)/100000),218);
		
		
		g.setColor(255,0,0);
		
		// Five shrinking rows form a small downward-pointing triangle, from 9 px wide to 1 px.
		g.drawLine(166,214,174,214);
		g.drawLine(167,215,173,215);
		g.drawLine(168,216,172,216);
		g.drawLine(169,217,171,217);
		g.drawLine(170,218,170,218);
		

		}
	
	public void resetLevel() //Reset the plane state
		{
		spare = 2048;
		scaleA = 256;
		scaleB = 256;
		maxX = 64000;
		bonus = 1536;
		scaleC = 256;
		scaleD = 256;
		maxY = 52992;
		posY = 40 * 128;
		tilt = 0;
		charge = 100;
		bombFlag = 0;
		ammo = 10000;
		fuel = 100000;
	
		posX = 0;
		frameOffset = 0;
		shake = 0;
		moveX = 0;
		moveY = 0;
		
		shotTimer = 0;

		// Freeing every player shot slot clears bullets left over from the previous level.
		for(int i=0;i<shots.maxBullets;i++)
			{
			shots.type[i] = -1;
			}
		
		// bombs is what triggerBomb spends. maxArmor depends on difficulty, e.g. type 0
		// with difficulty 1 gets 6 - 3 = 3.
		switch(planeType)
			{
			case 0: armor = maxArmor = (byte)(6 - (Globals.difficulty*3)); planeSprite.load("/plane1.png",1 * 32,32, 1,0,0); fireInterval = 9; burst = 6;
				speedX = 1024; speedY = 1024; damage = 5; hitHeight = 16; hitWidth = 16; ammoCost = 25; fuelUse = 10; bombs = 0;
				
				if (equipment==2) fuelUse = 7;
				if (equipment==0) bombs = 1;
				else if (equipment==1) bombs = 2;
				break;
				
			case 1: armor = maxArmor = (byte)(8 - (Globals.difficulty*4)); planeSprite.load("/plane2.png", 36, 33, 1,0,0); fireInterval = 4; burst = 6;
				speedX = 1280; speedY = 1280; damage = 10; hitHeight = 16; hitWidth = 16; ammoCost = 20; fuelUse = 12; bombs = 0;
				
				if (equipment==2) fuelUse = 9;
				if (equipment==0) bombs = 1;
				else if (equipment==1) bombs = 2;
				break;
				
			default: armor = maxArmor = (byte)(10 - (Globals.difficulty*5)); planeSprite.load("/plane3.png", 54, 44, 2,0,0); fireInterval = 8; burst = 6;
				speedX = 768; speedY = 768; damage = 100; hitHeight = 20; hitWidth = 20; ammoCost = 30; fuelUse = 12; bombs = 0;
				
				if (equipment==0) bombs = 5;
				else if (equipment==1) bombs = 6;
				else if (equipment==2) bombs = 7;
				break;
			}
		}
	
	public void resetShotTimer()
		{
		// The remainder keeps the firing phase. For type 0, 9*6 + 0 = 54 fires at 54, 45, 36, 27,
		// 18 and 9: six shots, the burst.
		shotTimer = (byte)((fireInterval * burst) + (shotTimer % fireInterval));
		}
	
	public void triggerBomb()
		{
		// A bomb needs a full charge and at least one left.
		if (charge >= 100 && bombs > 0) bombFlag = 1;
		}
	
	public void update(int d,ExplosionManager e,EnemyManager en) // Moves the player ship
		{
		
		// Fuel is charged once per frame, and again for each axis the plane moves on.
		if (!Globals.unlimited) fuel -= fuelUse;
		
		// A bomb requested by triggerBomb goes out on the next update, clears charge and flag, and
		// spends a bomb unless unlimited.
		if(bombFlag==1)
			{
			charge = 0;
			bombFlag = 0;
			if (!Globals.unlimited)bombs--;
			shots.spawnBullet(posX,(220*256)-posY,64,(byte)2);
			}else{
				if (charge < 100 ) charge++;
				if (charge > 100) charge = 100;
			}
	
		if(shotTimer > 0 && ammo > 0)// Check I can shoot
			{	
			// Ammo only has to be above zero, so the last volley can take it below zero.
			if(shotTimer % fireInterval == 0)// Check to see if we can fire this shot
				{
				if (!Globals.unlimited) ammo -= ammoCost;
				
				if (planeType == 0)
					{
					// Type 0 fires twin shots 10 px either side (2560>>8), and type 1 fires them
					// 13 px out with slightly spread third arguments.
					shots.spawnBullet(posX + 2560,(220*256)-posY,64,(byte)4);
					shots.spawnBullet(posX - 2560,(220*256)-posY,64,(byte)4);
					}else if (planeType == 1){
						
						shots.spawnBullet(posX + 3328,(220*256)-posY,67,(byte)5);
						shots.spawnBullet(posX - 3328,(220*256)-posY,61,(byte)5);
						}else{
							// Type 2 fires three shots; the third argument shifts with the
							// horizontal input, 52 when moving right and 76 when moving left.
							shots.spawnBullet(posX,(220*256)-posY,64- (moveX*12),(byte)4);
							shots.spawnBullet(posX + 4608,(220*256)-posY,64- (moveX*12),(byte)5);
							shots.spawnBullet(posX - 4608,(220*256)-posY,64- (moveX*12),(byte)5);
							}
				}
			shotTimer--;
			}
		
		shots.moveBullets(d,e,en);
		
		
		moveVertical();
		
		
		frameOffset = 0;
		if(moveX == 1)
			{
			posX += speedX;
			
			if (!Globals.unlimited) fuel -= fuelUse;
			
			if(planeType == 0 && bombFlag == 1) posX += 2;
			
			if(posX > maxX) posX = maxX;
			
			// Tilt steps by 2 while moving and can reach 21 or -21 from an odd value, so tilt/10
			// stays within -2..2.
			if(tilt < 20) tilt += 1*2;
			}
		if(moveX == -1)
			{
			posX -= speedX;
			
			if (!Globals.unlimited) fuel -= fuelUse;
			
			if(planeType == 0 && bombFlag == 1) posX -= 2;
			
			// The left limit is 1280, 5 px; it only applies on a leftward move, so the reset posX
			// of 0 stays until then.
			if(posX < 40*32) posX = 40*32;
			
			if(tilt > -20) tilt -= 1*2;
			}
		if(moveX == 0)
			{
			// With no horizontal input, tilt halves each frame, e.g. 20, 10, 5, 2, 1, 0.
			if(tilt != 0) tilt /= 2;
			}
		
		frameOffset = tilt / 10;
		
		// These use the same screen transform as render, so other code sees where the plane is
		// drawn.
		Globals.planeX = ((posX>>8)*176)>>8;
		Globals.planeY = 220-(posY>>8);
		}
	
	public void moveVertical()
		{
		// moveY is 1 to climb and -1 to descend; values 2 and -2 change nothing.
		if(moveY == 1)
			{
			posY += speedY;
			
			if (!Globals.unlimited) fuel -= fuelUse;
			
			if(planeType == 0 && bombFlag == 1) posY += 2;
			
			if(posY > maxY) posY = maxY;
			}		
		if(moveY == -1)
			{
			posY -= speedY;
			
			if (!Globals.unlimited) fuel -= fuelUse;
			
			if(planeType == 0 && bombFlag == 1) posY -= 2;
			
			if(posY < 40*128) posY = 40*128;
			}
		if(moveY == 2)
			{
			}
		if(moveY == -2)
			{
			}
		}
}
