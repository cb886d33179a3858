// Stand-in for the Facebook SDK's Graph response (a sign-in service, not rebuilt); the callers
// read nothing from it.
package com.facebook;

public class Response
{
}
