// Stand-in for the Facebook SDK's Graph user (a sign-in service, not rebuilt): the signed-in
// user's profile.
package com.facebook.model;

public class GraphUser
{
  final String id_;
  final String name_;
  final String firstName_;
  final String lastName_;

  public GraphUser(String id, String name, String firstName, String lastName)
  {
    id_ = id;
    name_ = name;
    firstName_ = firstName;
    lastName_ = lastName;
  }

  public String getId()
  {
    return id_;
  }

  public String getName()
  {
    return name_;
  }

  public String getFirstName()
  {
    return firstName_;
  }

  public String getLastName()
  {
    return lastName_;
  }
}
