/*
 * Stand-in for the game's native physics engine (libGameEngine), not the engine itself: a plain
 * world with one ship, one cargo sphere and one truck, enough for GameEngine.java's callers to run.
 * Built by the Maven build with gcc; implements every native GameEngine.java declares.
 *
 * Units are the renderer's layout units, y up. Levels 1-30 are 1600x960, the demos (0 quit,
 * -1 help) exactly 800x480. The ship starts at rest above a truck that stands on the floor, so
 * cargo released at once lands on it; cargo landing anywhere else, or the countdown reaching 0,
 * fails the level. The demos just fly and fail after ten seconds.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define GRAVITY 100.0
#define THRUST 220.0
#define DAMPING 0.8
#define SHIP_HALF 16.0
#define CARGO_HALF 8.0
#define TRUCK_HALF_WIDTH 60.0
#define TRUCK_HEIGHT 40.0
#define COUNTDOWN 180.0
#define DEMO_TIME 10.0

#define SOUND_CRASH 0x40000LL
#define SOUND_FINISH 0x100000LL
#define SOUND_EJECT 0x200000LL
#define SOUND_THRUST_ON 0x800000LL
#define SOUND_THRUST_OFF 0x200000000LL

static struct {
	int level;
	int width, height;
	int dampers;
	int state;
	double shipX, shipY, shipVX, shipVY;
	double startX, startY;
	int angle;
	int thrust, drop;
	int cargoCarried, cargoFalling;
	double cargoX, cargoY, cargoVX, cargoVY;
	double truckX;
	double timeLeft, elapsed;
	long long sounds;
} world;

static jint textures[110];

static void setInt(JNIEnv *env, jobject obj, const char *name, jint value)
{
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static void setFloat(JNIEnv *env, jobject obj, const char *name, jfloat value)
{
	(*env)->SetFloatField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "F"), value);
}

static void setBool(JNIEnv *env, jobject obj, const char *name, jboolean value)
{
	(*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Z"), value);
}

static void setFloats(JNIEnv *env, jobject obj, const char *name, const float *values, int count)
{
	jobject array = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[F"));
	(*env)->SetFloatArrayRegion(env, (jfloatArray) array, 0, count, values);
}

/* A rectangle in perimeter order: bottom-left, bottom-right, top-right, top-left. */
static void rect(float *v, double left, double bottom, double right, double top)
{
	v[0] = left; v[1] = bottom; v[2] = right; v[3] = bottom;
	v[4] = right; v[5] = top; v[6] = left; v[7] = top;
}

static void finishLevel(int state, long long sound)
{
	world.state = state;
	world.cargoFalling = 0;
	world.sounds |= sound;
}

static void step(double dt)
{
	double rad = world.angle * M_PI / 180.0;

	if (world.state != 0) {
		return;
	}
	if (world.level <= 0) {
		/* The demos hover around their start height, swaying left and right. */
		world.elapsed += dt;
		world.thrust = world.shipY < world.startY;
		world.angle = (int) (20.0 * sin(world.elapsed));
		rad = world.angle * M_PI / 180.0;
		if (world.elapsed >= DEMO_TIME) {
			world.state = 2;
		}
	}

	world.shipVY -= GRAVITY * dt;
	if (world.thrust) {
		world.shipVX -= THRUST * sin(rad) * dt;
		world.shipVY += THRUST * cos(rad) * dt;
	}
	if (world.dampers) {
		world.shipVX -= world.shipVX * DAMPING * dt;
		world.shipVY -= world.shipVY * DAMPING * dt;
	}
	world.shipX += world.shipVX * dt;
	world.shipY += world.shipVY * dt;
	if (world.shipX < SHIP_HALF || world.shipX > world.width - SHIP_HALF) {
		world.shipX = world.shipX < SHIP_HALF ? SHIP_HALF : world.width - SHIP_HALF;
		world.shipVX = 0.0;
	}
	if (world.shipY < SHIP_HALF || world.shipY > world.height - SHIP_HALF) {
		world.shipY = world.shipY < SHIP_HALF ? SHIP_HALF : world.height - SHIP_HALF;
		world.shipVY = 0.0;
	}

	if (world.cargoCarried) {
		world.cargoX = world.shipX;
		world.cargoY = world.shipY - SHIP_HALF - CARGO_HALF;
	} else if (world.cargoFalling) {
		world.cargoVY -= GRAVITY * dt;
		world.cargoX += world.cargoVX * dt;
		world.cargoY += world.cargoVY * dt;
		if (world.cargoY - CARGO_HALF <= TRUCK_HEIGHT && fabs(world.cargoX - world.truckX) <= TRUCK_HALF_WIDTH) {
			finishLevel(1, SOUND_FINISH);
		} else if (world.cargoY - CARGO_HALF <= 0.0 || world.cargoX < 0.0 || world.cargoX > world.width) {
			finishLevel(2, SOUND_CRASH);
		}
	}

	if (world.level > 0 && world.state == 0) {
		world.timeLeft -= dt;
		if (world.timeLeft <= 0.0) {
			world.timeLeft = 0.0;
			finishLevel(2, SOUND_CRASH);
		}
	}
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_initN(JNIEnv *env, jclass cls, jint level, jboolean dampersOff)
{
	memset(&world, 0, sizeof(world));
	world.level = level;
	world.width = level > 0 ? 1600 : 800;
	world.height = level > 0 ? 960 : 480;
	world.dampers = !dampersOff;
	world.startX = world.width / 4.0;
	world.startY = world.height / 3.0;
	world.shipX = world.startX;
	world.shipY = world.startY;
	world.truckX = world.startX;
	world.cargoCarried = 1;
	world.cargoX = world.shipX;
	world.cargoY = world.shipY - SHIP_HALF - CARGO_HALF;
	world.timeLeft = COUNTDOWN;
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_updateMultipleN(JNIEnv *env, jclass cls, jdouble stepSize, jdouble dt)
{
	double left = dt;

	while (left > 0.0 && stepSize > 0.0) {
		double h = left < stepSize ? left : stepSize;
		step(h);
		left -= h;
	}
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_finishN(JNIEnv *env, jclass cls)
{
	world.state = 0;
	world.level = 0;
	world.cargoCarried = 0;
	world.cargoFalling = 0;
	world.thrust = 0;
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_getVersionInfoN(JNIEnv *env, jclass cls, jobject info)
{
	/* The stand-in is never the full version. */
	setInt(env, info, "mMajor", 1);
	setInt(env, info, "mMinor", 0);
	setBool(env, info, "mFullVersion", JNI_FALSE);
}

JNIEXPORT jint JNICALL Java_com_ralnonex_schubi_GameEngine_getNumGroupElementsN(JNIEnv *env, jclass cls, jint group)
{
	switch (group) {
	case 1: /* background, none in the quit demo so that the notice under it shows */
		return world.level != 0;
	case 3: /* ship */
	case 4: /* truck */
	case 5: /* level outline */
		return 1;
	case 7: /* cargo */
		return world.cargoCarried || world.cargoFalling;
	default:
		return 0;
	}
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_getGroupElementN(JNIEnv *env, jclass cls, jint group, jint element, jobject info)
{
	float vertices[8];
	float bitmap[8];
	int hint = 0;

	rect(vertices, 0.0, 0.0, world.width, world.height);
	memcpy(bitmap, vertices, sizeof(bitmap));
	if (group == 3) {
		/* The ship's bitmap quad, turned with the ship: 0 degrees is up, left turns add. */
		double rad = world.angle * M_PI / 180.0;
		double c = cos(rad), s = sin(rad);
		double corners[8] = { -SHIP_HALF, -SHIP_HALF, SHIP_HALF, -SHIP_HALF, SHIP_HALF, SHIP_HALF, -SHIP_HALF, SHIP_HALF };
		int i;
		for (i = 0; i < 4; i++) {
			bitmap[2 * i] = world.shipX + corners[2 * i] * c - corners[2 * i + 1] * s;
			bitmap[2 * i + 1] = world.shipY + corners[2 * i] * s + corners[2 * i + 1] * c;
		}
		memcpy(vertices, bitmap, sizeof(vertices));
		hint = 1;
	} else if (group == 4) {
		rect(bitmap, world.truckX - TRUCK_HALF_WIDTH, 0.0, world.truckX + TRUCK_HALF_WIDTH, TRUCK_HEIGHT);
		memcpy(vertices, bitmap, sizeof(vertices));
		hint = 50;
	} else if (group == 7) {
		rect(bitmap, world.cargoX - CARGO_HALF, world.cargoY - CARGO_HALF, world.cargoX + CARGO_HALF, world.cargoY + CARGO_HALF);
		memcpy(vertices, bitmap, sizeof(vertices));
		hint = 40;
	}
	setInt(env, info, "mGroupId", group);
	setInt(env, info, "mState", 1);
	setBool(env, info, "mPrimaryPolygon", JNI_TRUE);
	setInt(env, info, "mNumVertices", 4);
	setInt(env, info, "mBitmapHintId", hint);
	setInt(env, info, "mObjectId", element);
	setBool(env, info, "mApplyTextureCoords", JNI_FALSE);
	setFloats(env, info, "mVertices", vertices, 8);
	setFloats(env, info, "mBitmapVertices", bitmap, 8);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_setTexturesN(JNIEnv *env, jclass cls, jint width, jintArray ids)
{
	jsize count = (*env)->GetArrayLength(env, ids);
	if (count > 110) {
		count = 110;
	}
	(*env)->GetIntArrayRegion(env, ids, 0, count, textures);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_getLevelDimensionsN(JNIEnv *env, jclass cls, jobject dimensions)
{
	setInt(env, dimensions, "mWidth", world.width);
	setInt(env, dimensions, "mHeight", world.height);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_getShipPositionN(JNIEnv *env, jclass cls, jobject position)
{
	setFloat(env, position, "mPositionX", (float) world.shipX);
	setFloat(env, position, "mPositionY", (float) world.shipY);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_getAdditionalDisplayItemsN(JNIEnv *env, jclass cls, jobject items)
{
	int seconds = (int) ceil(world.timeLeft);
	static const char *cleared[] = { "mDisplayMessage", "mScrollDisplacement", "mAutoScroll", "mDisplayRacingInfo", "mTargetInfo", "mDispenserInfo" };
	unsigned i;

	for (i = 0; i < sizeof(cleared) / sizeof(cleared[0]); i++) {
		setBool(env, items, cleared[i], JNI_FALSE);
	}
	setBool(env, items, "mCountdownPresent", world.level > 0);
	setInt(env, items, "mMinutes", seconds / 60);
	setInt(env, items, "mSeconds", seconds % 60);
	setBool(env, items, "mThrustApplies", world.thrust != 0);
}

JNIEXPORT void JNICALL Java_com_ralnonex_schubi_GameEngine_setUserControlsStateN(JNIEnv *env, jclass cls, jobject controls)
{
	jclass type = (*env)->GetObjectClass(env, controls);
	int thrust = (*env)->GetBooleanField(env, controls, (*env)->GetFieldID(env, type, "mThrustPressed", "Z"));
	int drop = (*env)->GetBooleanField(env, controls, (*env)->GetFieldID(env, type, "mDropPressed", "Z"));

	if (world.level <= 0 || world.state != 0) {
		return;
	}
	world.angle = (*env)->GetIntField(env, controls, (*env)->GetFieldID(env, type, "mThrustAngle", "I"));
	if (thrust != world.thrust) {
		world.sounds |= thrust ? SOUND_THRUST_ON : SOUND_THRUST_OFF;
	}
	world.thrust = thrust;
	if (drop && world.cargoCarried) {
		world.cargoCarried = 0;
		world.cargoFalling = 1;
		world.cargoVX = world.shipVX;
		world.cargoVY = world.shipVY;
		world.sounds |= SOUND_EJECT;
	}
}

JNIEXPORT jint JNICALL Java_com_ralnonex_schubi_GameEngine_getStateN(JNIEnv *env, jclass cls)
{
	return world.state;
}

JNIEXPORT jlong JNICALL Java_com_ralnonex_schubi_GameEngine_getSoundsPlayingN(JNIEnv *env, jclass cls)
{
	jlong sounds = world.sounds;
	world.sounds = 0;
	return sounds;
}
